/*
 * Turns loosely written argument values, mostly text, into the Java type a binding expects. The
 * Type overload handles Set, List and Collection of one element class by splitting the text with
 * elements and coercing each part through the Class overload. Every other type goes straight to
 * the Class overload. That overload checks a static converter registry shared by all callers
 * first. It then handles enums, java.time types, numbers, booleans and strings, using private
 * helpers for numbers with units, clock times and durations.
 */
package com.vaadin.flow.automation;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Coerces the string arguments of a replayed intent to their Java types
 * ({@code 50000} to {@code BigDecimal}, {@code "52"} to {@code Integer},
 * {@code "Materials"} to an enum).
 * <p>
 * Text the target cannot be is rejected, while a number may carry a unit.
 * The application can register a converter for its own types with
 * {@link #register}.
 */
public final class ValueCoercion {

    private ValueCoercion() {
    }

    /**
     * Application hook for one target class. coerce returns its result as given, without checking
     * its type, and lets its exceptions pass unwrapped.
     */
    public interface Converter {
        Object convert(Object value);
    }

    /**
     * Keyed by the exact target class, so a converter for a supertype is not used for its
     * subclasses. Primitive targets are mapped to their wrappers first, so a converter for Integer
     * also serves int.
     */
    private static final Map<Class<?>, Converter> REGISTERED = new ConcurrentHashMap<>();

    public static void register(Class<?> targetType, Converter converter) {
        REGISTERED.put(targetType, converter);
    }

    /**
     * Coerce the value of a binding. Sets, lists and collections that are not
     * already collections are read from a JSON array or a comma-separated string,
     * each element coerced to the element type; every other type defers to the
     * single-value coercion.
     */
    public static Object coerce(Object value, Type type) {
        // Only a parameterized type with exactly one Class argument is treated as a collection. A
        // type such as List<List<String>> is neither this case nor a Class, so the value passes
        // through unchanged.
        if (type instanceof ParameterizedType pt) {
            Type raw = pt.getRawType();
            Type[] typeArgs = pt.getActualTypeArguments();
            if ((raw == Set.class || raw == List.class || raw == Collection.class)
                    && typeArgs.length == 1 && typeArgs[0] instanceof Class<?> elementType) {
                // An existing collection is returned as it is: its elements are not coerced, and a
                // List stays a List even when a Set is wanted.
                if (value instanceof Collection<?>) {
                    return value;
                }

                // List keeps order and duplicates. Set and Collection get a LinkedHashSet, so "a,
                // b, a" as Set<String> becomes [a, b] in first-seen order.
                Collection<Object> out = raw == List.class
                        ? new ArrayList<>()
                        : new LinkedHashSet<>();
                if (value != null) {
                    String s = value.toString().trim();
                    for (String part : elements(s)) {
                        // Each element goes through the Class overload, so "1, 2" for
                        // List<Integer> gives [1, 2]. A quoted empty JSON element becomes null
                        // there for any element type but String.
                        out.add(coerce(part, elementType));
                    }
                }
                return out;
            }
        }

        if (type instanceof Class<?> c) {
            return coerce(value, c);
        }
        return value;
    }

    /**
     * The elements of a multi-select value. Text in square brackets is read as a
     * JSON array, where quoted elements may contain commas and escaped quotes;
     * any other text is split on commas, dropping blank parts.
     */
    static List<String> elements(String text) {
        List<String> out = new ArrayList<>();
        if (text.isEmpty()) {
            // An empty value has no elements.
            return out;
        }
        if (!(text.startsWith("[") && text.endsWith("]"))) {
            for (String part : text.split(",")) {
                if (!part.isBlank()) {
                    out.add(part.trim());
                }
            }
            return out;
        }

        Matcher m = JSON_ELEMENT.matcher(text.substring(1, text.length() - 1));
        while (m.find()) {
            // Group 1 is a quoted element, of which only the escapes for a quote and a backslash
            // are undone; group 2 is a bare token. For ["a,b", c] this gives a,b and c.
            out.add(m.group(1) != null
                    ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\")
                    : m.group(2));
        }
        return out;
    }

    private static final Pattern JSON_ELEMENT =
            Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"|([^,\\s\"]+)");

    /**
     * Coerce a value to the target type. Null passes through, as do values that
     * already have the type.
     */
    public static Object coerce(Object value, Class<?> targetType) {
        // Blank text is rejected before the wrapper lookup, because null cannot stand for a
        // primitive. After the lookup, int and Integer share the same parsing.
        if (targetType != null && targetType.isPrimitive()) {
            // Blank text cannot become a primitive value.
            if (value instanceof CharSequence text && text.toString().isBlank()) {
                throw new IllegalArgumentException(
                        "Empty text for a " + targetType.getName() + ": give a value");
            }
            targetType = WRAPPERS.get(targetType);
        }
        if (value == null || targetType == null || targetType.isInstance(value)) {
            return value;
        }

        // The registry is consulted ahead of the blank check and outside the try. A converter
        // therefore also receives blank text, and its exceptions are not rewrapped.
        Converter registered = REGISTERED.get(targetType);
        if (registered != null) {
            return registered.convert(value);
        }

        // Blank text means no value for any type but String.
        if (value instanceof CharSequence text
                && (text.toString().isBlank() && targetType != String.class)) {
            return null;
        }

        // Enum lookup sits outside the try, so the message from toEnum, which lists the constants,
        // is thrown as it is.
        if (targetType.isEnum()) {
            return toEnum(value.toString().trim(), targetType);
        }

        try {
            if (targetType == LocalDate.class) {
                return LocalDate.parse(value.toString());
            } else if (targetType == LocalTime.class) {
                return toTime(value.toString());
            } else if (targetType == LocalDateTime.class) {
                return toDateTime(value.toString());
            } else if (targetType == Duration.class) {
                return toDuration(value);
            } else if (targetType == BigDecimal.class) {
                // A Number goes through its text, so a Long or BigInteger keeps every digit and
                // Integer 50000 becomes 50000. Text goes through number, so "12,5 kg" becomes
                // 12.5.
                return value instanceof Number n
                        ? new BigDecimal(n.toString())
                        : new BigDecimal(number(value));
            } else if (targetType == Integer.class) {
                // intValue truncates a Number, so 2.9 becomes 2. Text too large for an int, such
                // as "3000000000", throws NumberFormatException and is rewrapped with no detail.
                return value instanceof Number n ? n.intValue() : Integer.valueOf(number(value));
            } else if (targetType == Long.class) {
                return value instanceof Number n ? n.longValue() : Long.valueOf(number(value));
            } else if (targetType == Short.class) {
                return value instanceof Number n ? n.shortValue() : Short.valueOf(number(value));
            } else if (targetType == Byte.class) {
                return value instanceof Number n ? n.byteValue() : Byte.valueOf(number(value));
            } else if (targetType == Double.class) {
                return value instanceof Number n ? n.doubleValue() : Double.valueOf(number(value));
            } else if (targetType == Float.class) {
                return value instanceof Number n ? n.floatValue() : Float.valueOf(number(value));
            } else if (targetType == Boolean.class) {
                // Only "true" or "false", in any case, is accepted; other text, such as "yes", is
                // rejected.
                String text = value.toString().trim();
                if (!text.equalsIgnoreCase("true") && !text.equalsIgnoreCase("false")) {
                    throw new IllegalArgumentException();
                }
                return Boolean.valueOf(text);
            } else if (targetType == String.class) {
                return value.toString();
            }
            // Other types pass through unchanged.
            return value;
        } catch (DateTimeParseException | IllegalArgumentException ex) {
            // Parse errors add nothing to the message; this class's own messages are kept.
            throw new IllegalArgumentException("Cannot coerce '" + value + "' to "
                    + targetType.getSimpleName()
                    + (ex instanceof NumberFormatException || ex instanceof DateTimeParseException
                    || ex.getMessage() == null ? ""
                    : ": " + ex.getMessage()), ex);
        }
    }

    /**
     * Hours take one to three digits. Minutes and seconds are not range-checked, so "1:75" becomes
     * 1 hour plus 75 minutes, which is 2h15m.
     */
    private static final Pattern H_MM_SS = Pattern.compile("(\\d{1,3}):(\\d{2})(?::(\\d{2}))?");

    /**
     * Hours, minutes and seconds come in that order, each optional, each a digit run followed by
     * its unit word; "2 hours 30 min" gives 2h30m. Because every part is optional, the pattern
     * also matches empty text.
     */
    private static final Pattern UNITS = Pattern.compile(
            "(?:(\\d+)\\s*h(?:ours?)?)?\\s*(?:(\\d+)\\s*m(?:in(?:utes?)?)?)?\\s*"
                    + "(?:(\\d+)\\s*s(?:ec(?:onds?)?)?)?");

    /**
     * A number followed by a unit, such as {@code 5 kg}: the unit is dropped and
     * only the number is kept. A decimal comma becomes a point, and a comma
     * followed by exactly three digits is rejected as ambiguous.
     */
    private static final Pattern NUMBER_WITH_UNIT =
            Pattern.compile("([-+]?\\d+(?:[.,]\\d+)?)\\s*\\p{L}[\\p{L}/.%]*");

    private static String number(Object value) {
        String text = value.toString().trim();
        Matcher withUnit = NUMBER_WITH_UNIT.matcher(text);
        if (withUnit.matches()) {
            text = withUnit.group(1);
        }

        // One to three digits, a comma and exactly three digits could be a thousands separator or
        // a decimal comma. coerce catches this and appends its text: "Cannot coerce '1,500' to
        // Integer: '1,500' is ambiguous: write 1500 or 1.5".
        if (text.matches("[-+]?\\d{1,3},\\d{3}")) {
            throw new IllegalArgumentException("'" + text
                    + "' is ambiguous: write 1500 or 1.5");
        }
        return text.matches("[-+]?\\d+,\\d+") ? text.replace(',', '.') : text;
    }

    private static LocalTime toTime(String text) {
        String t = text.trim();
        return LocalTime.parse(t.matches("\\d:\\d{2}(:\\d{2})?") ? "0" + t : t);
    }

    private static LocalDateTime toDateTime(String text) {
        String t = text.trim();

        // A bare time has no date, and the date is not guessed; the message shows
        // the expected form.
        if (t.matches("\\d{1,2}:\\d{2}(:\\d{2})?")) {
            throw new IllegalArgumentException("'" + t + "' is a time without a date; "
                    + "send the date and time, e.g. 2026-12-07T"
                    + (t.length() == 4 ? "0" + t : t));
        }

        return LocalDateTime.parse(t.replaceFirst("^(\\d{4}-\\d{2}-\\d{2})\\s+", "$1T"));
    }

    private static Duration toDuration(Object value) {
        String t = value.toString().trim().toLowerCase(Locale.ROOT);
        // Any text starting with p, "pt" included, is read as ISO-8601: "pt1h30m" parses as
        // PT1H30M. A parse failure is rewrapped by coerce without detail.
        if (t.startsWith("pt") || t.startsWith("p")) {
            return Duration.parse(t.toUpperCase(Locale.ROOT));
        }

        // h:mm or h:mm:ss.
        Matcher clock = H_MM_SS.matcher(t);
        if (clock.matches()) {
            return Duration.ofHours(Long.parseLong(clock.group(1)))
                    .plusMinutes(Long.parseLong(clock.group(2)))
                    .plusSeconds(clock.group(3) == null ? 0 : Long.parseLong(clock.group(3)));
        }

        // An hour and no unit is the clock spoken: `1h30` is 90 minutes, and
        // the digits after an hour are minutes unless they carry a unit.
        String units = t.matches("\\d+\\s*h\\s*\\d+") ? t + "m" : t;
        Matcher m = UNITS.matcher(units);
        // The emptiness and group checks reject text the pattern matches without any number. A
        // bare number such as "90" has no unit, fails the match and falls through to the error.
        if (!t.isEmpty() && m.matches() && (m.group(1) != null || m.group(2) != null || m.group(3) != null)) {
            return Duration.ofHours(m.group(1) == null ? 0 : Long.parseLong(m.group(1)))
                    .plusMinutes(m.group(2) == null ? 0 : Long.parseLong(m.group(2)))
                    .plusSeconds(m.group(3) == null ? 0 : Long.parseLong(m.group(3)));
        }

        throw new IllegalArgumentException("'" + value + "' is not a duration; "
                + "send it as h:mm (0:45, 1:30) or with a unit (45 min, 1h30)");
    }

    /**
     * An exact name match wins first; only then is a case-blind match on name or toString tried,
     * so "materials" finds MATERIALS. Within each pass, the first constant in declaration order
     * wins.
     */
    private static Object toEnum(String text, Class<?> enumType) {
        Object[] constants = enumType.getEnumConstants();
        for (Object c : constants) {
            if (((Enum<?>) c).name().equals(text)) return c;
        }
        for (Object c : constants) {
            if (((Enum<?>) c).name().equalsIgnoreCase(text) || c.toString().equalsIgnoreCase(text)) return c;
        }
        throw new IllegalArgumentException("Cannot coerce '" + text + "' to " + enumType.getSimpleName()
                + "; expected one of " + Arrays.stream(constants)
                .map(c -> ((Enum<?>) c).name()).toList());
    }

    private static final Map<Class<?>, Class<?>> WRAPPERS = Map.of(
            boolean.class, Boolean.class, byte.class, Byte.class, char.class, Character.class,
            short.class, Short.class, int.class, Integer.class, long.class, Long.class,
            float.class, Float.class, double.class, Double.class);
}
