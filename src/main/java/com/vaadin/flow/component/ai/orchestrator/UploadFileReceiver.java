/*
 * Collects the files uploaded through an Upload into a synchronized list and hands them out once
 * per message. Each upload that the tracker's handler delivers adds an Attachment built from the
 * file name, content type and bytes. isReceivingFiles and the upload state listener both go
 * through that same tracker.
 */
package com.vaadin.flow.component.ai.orchestrator;

import com.vaadin.flow.component.ai.provider.LlmProvider;
import com.vaadin.flow.component.upload.Upload;
import com.vaadin.flow.function.SerializableRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Receives the files uploaded with an {@link Upload} for the next message,
 * and reports while files are being received so submitting waits for them.
 */
public class UploadFileReceiver implements UploadTrackingReceiver {

    private final Upload upload;
    private final UploadTracker tracker = new UploadTracker();
    private final List<LlmProvider.Attachment> files = Collections
            .synchronizedList(new ArrayList<>());

    public UploadFileReceiver(Upload upload) {
        this.upload = upload;
        upload.setUploadHandler(tracker.createHandler((metadata, data) -> files.add(
                new LlmProvider.Attachment(metadata.fileName(), metadata.contentType(), data))));
    }

    @Override
    public boolean isReceivingFiles() {
        return tracker.isReceiving();
    }

    @Override
    public void setUploadStateListener(SerializableRunnable listener) {
        tracker.setListener(listener);
    }

    @Override
    public List<LlmProvider.Attachment> takeFiles() {
        // The copy and the clear happen under the list's own lock, the same lock add uses. A file
        // added meanwhile therefore lands in this batch or the next, and the Upload's file list is
        // cleared along with it.
        synchronized (files) {
            List<LlmProvider.Attachment> taken = List.copyOf(files);
            files.clear();
            upload.clearFileList();
            return taken;
        }
    }
}
