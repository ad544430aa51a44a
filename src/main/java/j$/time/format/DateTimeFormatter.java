/*
 * Holds a finished date-time formatter and builds a fixed set of ISO-style and text-style
 * formatters once, in the static initializer. Each instance wraps a printer-parser in field a
 * together with a locale, a decimal style and an optional chronology. Formatting wraps the
 * temporal and this formatter in a DateTimePrintContext and lets the printer-parser append to a
 * buffer. The static block must run its DateTimeFormatterBuilder steps in order, because later
 * builders take earlier results such as ISO_LOCAL_DATE, f and f2.
 */
package j$.time.format;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public final class DateTimeFormatter {
    /**
     * Prints year, month and day as digits joined by hyphens, so the builder steps below turn 7
     * March 2024 into "2024-03-07".
     */
    public static final DateTimeFormatter ISO_LOCAL_DATE;
    public static final DateTimeFormatter e;
    /**
     * Printer-parser that both a(TemporalAccessor) and toString delegate to; it is set once in the
     * constructor.
     */
    public final e_2 a;
    public final Locale b;
    public final DecimalStyle c;
    /**
     * May be null, because several formatters in the static block are built with a null
     * chronology.
     */
    public final j$.time.chrono.Chronology d;

    /**
     * Lets the printer-parser write into a buffer that starts at 32 characters. Any IOException
     * from that write is rethrown as an unchecked DateTimeException with the same message and the
     * original as its cause.
     */
    public final String a(j$.time.temporal.TemporalAccessor temporal) {
        StringBuilder buf = new StringBuilder(32);
        try {
            // Keeps the IOException handler below legal for the compiler.
            if (false) {
                throw (IOException) null;
            }
            a.format(new DateTimePrintContext(temporal, this), buf);
        } catch (IOException ex) {
            throw new j$.time.DateTimeException(ex.getMessage(), ex);
        }
        return buf.toString();
    }

    /**
     * The decimal style is always STANDARD, whatever the caller wants. A null locale or resolver
     * style fails at once with a NullPointerException that names the argument, while chrono is
     * stored as given, null included.
     */
    public DateTimeFormatter(e_2 printerParser, Locale locale, ResolverStyle resolverStyle, j$.time.chrono.Chronology chrono) {
        DecimalStyle decimalStyle = DecimalStyle.STANDARD;
        this.a = printerParser;
        this.b = Objects.requireNonNull(locale, "locale");
        this.c = decimalStyle;
        // The resolver style is only validated, not stored.
        Objects.requireNonNull(resolverStyle, "resolverStyle");
        this.d = chrono;
    }

    @Override
    public final String toString() {
        // Text that starts with "[" is returned unchanged; any other text loses its first and last
        // characters, so a text such as "(Value(Year))" becomes "Value(Year)".
        String pp = a.toString();
        return pp.startsWith("[") ? pp : pp.substring(1, pp.length() - 1);
    }

    static {
        DateTimeFormatterBuilder b = new DateTimeFormatterBuilder();
        j$.time.temporal.ChronoField year = j$.time.temporal.ChronoField.YEAR;
        SignStyle exceedsPad = SignStyle.EXCEEDS_PAD;
        // Year takes 4 to 10 digits. With EXCEEDS_PAD a plus sign appears only when more than 4
        // digits are needed, so 2024 prints as "2024" and 12345 as "+12345".
        b.appendValue(year, 4, 10, exceedsPad);
        b.appendLiteral('-');
        j$.time.temporal.ChronoField month = j$.time.temporal.ChronoField.MONTH_OF_YEAR;
        b.appendValue(month, 2);
        b.appendLiteral('-');
        j$.time.temporal.ChronoField day = j$.time.temporal.ChronoField.DAY_OF_MONTH;
        b.appendValue(day, 2);
        ResolverStyle strict = ResolverStyle.STRICT;
        j$.time.chrono.IsoChronology iso = j$.time.chrono.IsoChronology.INSTANCE;
        // ISO_LOCAL_DATE must be assigned here, before builders b2, b3, b7 and b11 pass it to
        // their a method, or they would read a null static field.
        ISO_LOCAL_DATE = b.toFormatter(strict, iso);

        DateTimeFormatterBuilder b2 = new DateTimeFormatterBuilder();
        k_2 insensitive = k_2.INSENSITIVE;
        b2.b(insensitive);
        b2.a(ISO_LOCAL_DATE);
        j_2 offsetId = j_2.e;
        b2.b(offsetId);
        b2.toFormatter(strict, iso);

        DateTimeFormatterBuilder b3 = new DateTimeFormatterBuilder();
        b3.b(insensitive);
        b3.a(ISO_LOCAL_DATE);
        b3.j();
        b3.b(offsetId);
        b3.toFormatter(strict, iso);
        DateTimeFormatterBuilder b4 = new DateTimeFormatterBuilder();
        j$.time.temporal.ChronoField hour = j$.time.temporal.ChronoField.HOUR_OF_DAY;
        b4.appendValue(hour, 2);
        b4.appendLiteral(':');
        j$.time.temporal.ChronoField minute = j$.time.temporal.ChronoField.MINUTE_OF_HOUR;
        b4.appendValue(minute, 2);
        b4.j();
        b4.appendLiteral(':');
        j$.time.temporal.ChronoField second = j$.time.temporal.ChronoField.SECOND_OF_MINUTE;
        b4.appendValue(second, 2);
        b4.j();
        j$.time.temporal.ChronoField nano = j$.time.temporal.ChronoField.NANO_OF_SECOND;
        g fraction = new g(nano, 0, 9, true, 0);
        Objects.requireNonNull(nano, "field");
        j$.time.temporal.ValueRange range = nano.range;
        // Throws unless the field's range has a equal to b and c equal to d. The check runs before
        // the fraction printer is handed to b4, so a failing field never reaches the builder.
        if (range.a != range.b || range.c != range.d) {
            throw new IllegalArgumentException("Field must have a fixed set of values: " + nano);
        }
        b4.b(fraction);
        // f has a null chronology and is passed to b5, b6 and b7, so it has to exist before they
        // run.
        DateTimeFormatter f = b4.toFormatter(strict, null);

        DateTimeFormatterBuilder b5 = new DateTimeFormatterBuilder();
        b5.b(insensitive);
        b5.a(f);
        b5.b(offsetId);
        b5.toFormatter(strict, null);

        DateTimeFormatterBuilder b6 = new DateTimeFormatterBuilder();
        b6.b(insensitive);
        b6.a(f);
        b6.j();
        b6.b(offsetId);
        b6.toFormatter(strict, null);

        DateTimeFormatterBuilder b7 = new DateTimeFormatterBuilder();
        b7.b(insensitive);
        b7.a(ISO_LOCAL_DATE);
        b7.appendLiteral('T');
        b7.a(f);
        // f2 chains ISO_LOCAL_DATE, a literal 'T' and f in that order; b8 and b10 reuse it, and b9
        // reuses f3, which is built from it.
        DateTimeFormatter f2 = b7.toFormatter(strict, iso);

        DateTimeFormatterBuilder b8 = new DateTimeFormatterBuilder();
        b8.b(insensitive);
        b8.a(f2);
        k_2 lenient = k_2.LENIENT;
        b8.b(lenient);
        b8.b(offsetId);
        k_2 strictParsing = k_2.STRICT;
        b8.b(strictParsing);
        DateTimeFormatter f3 = b8.toFormatter(strict, iso);

        DateTimeFormatterBuilder b9 = new DateTimeFormatterBuilder();
        b9.a(f3);
        b9.j();
        b9.appendLiteral('[');
        k_2 sensitive = k_2.SENSITIVE;
        b9.b(sensitive);
        b9.b(new h(1));
        b9.appendLiteral(']');
        b9.toFormatter(strict, iso);

        DateTimeFormatterBuilder b10 = new DateTimeFormatterBuilder();
        b10.a(f2);
        b10.j();
        b10.b(offsetId);
        b10.j();
        b10.appendLiteral('[');
        b10.b(sensitive);
        b10.b(new h(1));
        b10.appendLiteral(']');
        b10.toFormatter(strict, iso);

        DateTimeFormatterBuilder b11 = new DateTimeFormatterBuilder();
        b11.b(insensitive);
        b11.appendValue(year, 4, 10, exceedsPad);
        b11.appendLiteral('-');
        j$.time.temporal.ChronoField dayOfYear = j$.time.temporal.ChronoField.DAY_OF_YEAR;
        b11.appendValue(dayOfYear, 3);
        b11.j();
        b11.b(offsetId);
        b11.toFormatter(strict, iso);

        DateTimeFormatterBuilder b12 = new DateTimeFormatterBuilder();
        b12.b(insensitive);
        j$.time.temporal.j_2 weekYear = j$.time.temporal.j_2.c;
        b12.appendValue(weekYear, 4, 10, exceedsPad);
        b12.d("-W");
        j$.time.temporal.j_2 week = j$.time.temporal.j_2.b;
        b12.appendValue(week, 2);
        b12.appendLiteral('-');
        j$.time.temporal.ChronoField dayOfWeek = j$.time.temporal.ChronoField.DAY_OF_WEEK;
        b12.appendValue(dayOfWeek, 1);
        b12.j();
        b12.b(offsetId);
        b12.toFormatter(strict, iso);

        DateTimeFormatterBuilder b13 = new DateTimeFormatterBuilder();
        b13.b(insensitive);
        b13.b(new h(0));
        // One of only two formatters kept in a static field; like f, it carries a null chronology.
        e = b13.toFormatter(strict, null);

        DateTimeFormatterBuilder b14 = new DateTimeFormatterBuilder();
        b14.b(insensitive);
        // appendValue with a single width prints exactly that many digits, so year 2024, month 3
        // and day 7 print as "20240307" with no separators.
        b14.appendValue(year, 4);
        b14.appendValue(month, 2);
        b14.appendValue(day, 2);
        b14.j();
        b14.b(lenient);
        b14.b(new j_2("+HHMMss", "Z"));
        b14.b(strictParsing);
        b14.toFormatter(strict, iso);

        // Fixed English texts keyed by field value: 1 to 7 for DAY_OF_WEEK, starting at Monday,
        // and 1 to 12 for MONTH_OF_YEAR. Output from these maps does not depend on the formatter's
        // locale.
        Map<Long, String> dow = new HashMap<>();
        dow.put(1L, "Mon");
        dow.put(2L, "Tue");
        dow.put(3L, "Wed");
        dow.put(4L, "Thu");
        dow.put(5L, "Fri");
        dow.put(6L, "Sat");
        dow.put(7L, "Sun");
        Map<Long, String> moy = new HashMap<>();
        moy.put(1L, "Jan");
        moy.put(2L, "Feb");
        moy.put(3L, "Mar");
        moy.put(4L, "Apr");
        moy.put(5L, "May");
        moy.put(6L, "Jun");
        moy.put(7L, "Jul");
        moy.put(8L, "Aug");
        moy.put(9L, "Sep");
        moy.put(10L, "Oct");
        moy.put(11L, "Nov");
        moy.put(12L, "Dec");

        DateTimeFormatterBuilder b15 = new DateTimeFormatterBuilder();
        b15.b(insensitive);
        b15.b(lenient);
        b15.j();
        b15.appendText(dayOfWeek, dow);
        b15.d(", ");
        b15.i();
        j$.time.temporal.ChronoField dom = j$.time.temporal.ChronoField.DAY_OF_MONTH;
        // Day of month takes one or two digits, with no padding and never a sign, so 7 prints as
        // "7" and 25 as "25".
        b15.appendValue(dom, 1, 2, SignStyle.NOT_NEGATIVE);
        b15.appendLiteral(' ');
        b15.appendText(month, moy);
        b15.appendLiteral(' ');
        b15.appendValue(year, 4);
        b15.appendLiteral(' ');
        b15.appendValue(hour, 2);
        b15.appendLiteral(':');
        b15.appendValue(minute, 2);
        b15.j();
        b15.appendLiteral(':');
        b15.appendValue(second, 2);
        b15.i();
        b15.appendLiteral(' ');
        b15.b(new j_2("+HHMM", "GMT"));
        // Unlike every other formatter here, this one is built with the SMART resolver style
        // instead of STRICT.
        b15.toFormatter(ResolverStyle.SMART, iso);
    }
}
