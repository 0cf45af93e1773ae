package app.lyric;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.lyric.model.LyricInfo;
import lrc.LyricLine;
import util.AppLog;

/**
 * Reads .lrc lyrics: lines of time tags and text, "[mm:ss.xx]text". A line may carry several
 * times ("[00:12.00][01:30.00]chorus"); lines sharing a time (an original and its translation) are
 * joined with a line break. Tags without a time ("[ar:...]") are skipped.
 */
public final class LyricReader {
    // [mm:ss], [mm:ss.xx] or [mm:ss:xx]
    private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?]");

    private LyricReader() {
    }

    /**
     * The lyric in the file, or null when the file cannot be read.
     */
    public static LyricInfo read(String path) {
        try {
            String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            return new LyricInfo(LyricInfo.TYPE_FILE, path, parse(text));
        } catch (IOException | RuntimeException e) {
            AppLog.error(LyricReader.class.getSimpleName(), e);
            return null;
        }
    }

    /**
     * The timed lines of .lrc text, sorted by time.
     */
    public static List<LyricLine> parse(String text) {
        List<LyricLine> lines = new ArrayList<>();
        for (String row : text.replace("\uFEFF", "").split("\r?\n|\r")) {
            Matcher matcher = TIME.matcher(row);
            int end = 0;
            List<Long> times = new ArrayList<>();
            while (matcher.find() && matcher.start() == end) {
                String fraction = matcher.group(3) == null ? "0" : (matcher.group(3) + "00").substring(0, 3);
                times.add(Long.parseLong(matcher.group(1)) * 60000 + Long.parseLong(matcher.group(2)) * 1000
                        + Long.parseLong(fraction));
                end = matcher.end();
            }
            for (long time : times) {
                lines.add(new LyricLine(time, row.substring(end).trim()));
            }
        }
        lines.sort(Comparator.comparingLong(LyricLine::getTime));
        List<LyricLine> joined = new ArrayList<>();
        for (LyricLine line : lines) {
            LyricLine last = joined.isEmpty() ? null : joined.get(joined.size() - 1);
            if (last != null && last.getTime() == line.getTime() && !line.getText().isEmpty()) {
                String joinedText = last.getText().isEmpty() ? line.getText() : last.getText() + "\n" + line.getText();
                joined.set(joined.size() - 1, new LyricLine(line.getTime(), joinedText));
            } else {
                joined.add(line);
            }
        }
        return joined;
    }

    /**
     * The text of the lyric's file for the editor, its time tags in highlightColor; without a file,
     * the lines with their times.
     */
    public static CharSequence createText(LyricInfo lyric, int highlightColor) {
        String text = null;
        if (lyric.getPath() != null) {
            try {
                text = new String(Files.readAllBytes(new File(lyric.getPath()).toPath()), StandardCharsets.UTF_8)
                        .replace("\uFEFF", "");
            } catch (IOException e) {
                AppLog.error(LyricReader.class.getSimpleName(), e);
            }
        }
        if (text == null) {
            StringBuilder builder = new StringBuilder();
            for (LyricLine line : lyric.getLines()) {
                long time = line.getTime();
                builder.append(String.format(java.util.Locale.US, "[%02d:%02d.%02d]", time / 60000, time / 1000 % 60,
                        time % 1000 / 10)).append(line.getText().replace("\n", " ")).append('\n');
            }
            text = builder.toString();
        }
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        Matcher matcher = TIME.matcher(text);
        while (matcher.find()) {
            spannable.setSpan(new ForegroundColorSpan(highlightColor), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
