/*
 * Keeps a fixed, priority-sorted list of contributors and answers each question by asking them in
 * order. hides and opaque return true as soon as one contributor agrees. exposed merges every
 * contributor's list without duplicates. describe collects phrases only from contributors whose
 * supports() accepts the component. The global instance is built once, when the class is
 * initialised, from ServiceLoader.
 */
package com.vaadin.flow.component.snapshot;

import com.vaadin.flow.component.Component;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Dispatcher for {@link DescriptionContributor} SPIs. Loads contributors
 * discovered via {@link ServiceLoader} and orders them by
 * {@link DescriptionContributor#priority()}, highest first, ties kept in
 * {@code ServiceLoader} discovery order.
 *
 * <p>
 * Use {@link #global()} for the process-wide instance.
 */
public final class DescriptionContributors {

    /**
     * Created during class initialisation, so providers are discovered exactly once. A provider
     * that fails to load surfaces as an error from that initialisation.
     */
    private static final DescriptionContributors GLOBAL = new DescriptionContributors(
            loadFromServiceLoader());

    /**
     * Sorted once in the constructor and never changed afterwards, so every query sees the same
     * order.
     */
    private final List<DescriptionContributor> contributors;

    DescriptionContributors(List<DescriptionContributor> contributors) {
        // A sorted stream keeps equal elements in encounter order, so reversing the comparator
        // puts higher priorities first while ties stay in list order. toList() returns an
        // unmodifiable list.
        this.contributors = contributors.stream().sorted(
                Comparator.comparingInt(DescriptionContributor::priority)
                        .reversed()).toList();
    }

    /** Process-wide instance backed by {@link ServiceLoader}. */
    public static DescriptionContributors global() {
        return GLOBAL;
    }

    /** Whether any registered contributor wants {@code c} hidden. */
    public boolean hides(Component c) {
        // Stops at the first contributor that returns true; lower-priority contributors are not
        // asked.
        for (DescriptionContributor dc : contributors) {
            if (dc.hides(c)) {
                return true;
            }
        }
        return false;
    }

    /** Whether any registered contributor wants {@code c} treated as opaque. */
    public boolean opaque(Component c) {
        // Same any-match rule as hides: the first true wins.
        for (DescriptionContributor dc : contributors) {
            if (dc.opaque(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Aggregate the children {@code c} exposes to the walk via
     * {@link DescriptionContributor#exposed}, in priority order. Duplicates
     * (by {@code equals}) appear once.
     */
    public List<Component> exposed(Component c) {
        List<Component> exposed = new ArrayList<>();
        for (DescriptionContributor dc : contributors) {
            // Keeps first-seen order. For example, if A exposes [x, y] and B exposes [y, z], the
            // result is [x, y, z]. contains() scans the list, so the cost grows with the square of
            // its size.
            dc.exposed(c).stream()
                    .filter(child -> !exposed.contains(child))
                    .forEach(exposed::add);
        }
        return exposed;
    }

    /**
     * Description fragments of {@code c} using
     * {@link DescribeOptions#summary()}.
     */
    public List<String> describe(Component c) {
        return describe(c, DescribeOptions.summary());
    }

    /**
     * Description fragments of {@code c} from every supporting contributor,
     * in priority order.
     */
    public List<String> describe(Component c, DescribeOptions opts) {
        List<String> fragments = new ArrayList<>();
        for (DescriptionContributor dc : contributors) {
            if (dc.supports(c)) {
                // The list's add method serves as the consumer, so each contributor's phrases are
                // appended in the order it emits them, after those of higher-priority
                // contributors.
                dc.contribute(c, fragments::add, opts);
            }
        }
        return fragments;
    }

    private static List<DescriptionContributor> loadFromServiceLoader() {
        List<DescriptionContributor> out = new ArrayList<>();
        // Iterating the loader creates each provider instance, in the order in which they are
        // discovered.
        ServiceLoader.load(DescriptionContributor.class).forEach(out::add);
        return out;
    }
}
