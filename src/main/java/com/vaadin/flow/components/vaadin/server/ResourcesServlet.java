/*
 * Serves front-end files from webjars on the classpath and falls back to the static file server. A
 * request path is split into a package segment and the rest. Resource names found by a classpath
 * scan of the webjars resource folder are matched against it, and the chosen classpath path is
 * streamed to the response. Matches that fit the package pattern are cached per request path in a
 * shared map.
 */
package com.vaadin.flow.components.vaadin.server;

import com.google.common.io.ByteStreams;
import com.vaadin.server.StaticFileServer;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.reflections.Reflections;
import org.reflections.scanners.ResourcesScanner;
import org.reflections.util.ClasspathHelper;
import org.reflections.util.ConfigurationBuilder;
import org.webjars.AssetLocator;

public class ResourcesServlet extends HttpServlet {
    
    
    
    private static final String[] WEBJARS_PATH_PREFIX = {
        "META-INF", "resources", "webjars"
    };
    
    private static final ConfigurationBuilder configurationBuilder = new ConfigurationBuilder()
        .addUrls(ClasspathHelper.forPackage(StringUtils.join(WEBJARS_PATH_PREFIX, "."), AssetLocator.class.getClassLoader()))
        .setScanners(new ResourcesScanner());
    private static final Reflections reflections = new Reflections(configurationBuilder);
    private static final HashMap<String,String> bowercache = new HashMap<>();
    
    private static StaticFileServer staticFileServer = new StaticFileServer();
    
    /**
     * Prefers a resource whose path has the package segment, then exactly one more segment, then
     * the file. Otherwise it returns any resource found under that file name, or null if there is
     * none.
     */
    static String getBestMatch(String pathInfo) {
        // pathInfo =  "/iron-pages/fbhbl9895380u134rawfba/iron-pages.html" for example
        String file = pathInfo.replaceFirst("/(.*?)/(.*)", "$2");
        String reg = resourcePattern(pathInfo);
        Set<String> paths = reflections.getStore().getResources(file);
        for (String p : paths) {
            if (p.matches(reg)) return p;
        }
        // no path within the package: fall back to the first resource with that name
        for (String p : paths) {
            return p;
        }
        return null;
    }
    private static String resourcePattern(String pathInfo) {
        String pkg = pathInfo.replaceFirst("/(.*?)/.*", "$1");
        String file = pathInfo.replaceFirst("/(.*?)/(.*)", "$2");
        // For /iron-pages/iron-pages.html, pkg is iron-pages and file is iron-pages.html, so a
        // path such as META-INF/resources/webjars/iron-pages/x/iron-pages.html matches.
        return ".*" + Pattern.quote(pkg) + "/[^/]+/" + Pattern.quote(file);
    }
    static String getFullPath(String pathInfo) {
        // The map is locked only around each get and put, so the scan runs unlocked and two
        // concurrent misses may both compute and store the same entry.
        synchronized (bowercache) {
            String cached = bowercache.get(pathInfo);
            if (cached != null) return cached;
        }
        String p = getBestMatch(pathInfo);
        // Fallback results that do not fit the pattern are not cached, so they are looked up again
        // on every request.
        if (p != null && p.matches(resourcePattern(pathInfo))) {
            synchronized (bowercache) {
                bowercache.put(pathInfo, p);
            }
        }
        return p;
    }
    
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        String pathInfo = request.getPathInfo();
        String path = getFullPath(pathInfo);
        if (path != null) {
            // The resource is read through the thread's context class loader, and
            // try-with-resources closes the stream after the copy.
            try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
                System.out.println("Serving webjar resource: pathInfo=" + pathInfo + " path=" + path);
                ByteStreams.copy(in, response.getOutputStream());
            }
        } else {
            System.out.println("Serving static file: pathInfo=" + pathInfo);
            staticFileServer.serveStaticResource(request, response);
        }
        
       
    }

}
