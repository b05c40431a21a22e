/*
 * Builds a small HTML string by appending to one StringBuilder. w and y escape their text; br,
 * space and qm add fixed markup. valuePlain renders the current result through WebLink.fromHtml
 * back to plain text.
 */
package ru.dalvilix.safenotelite.util;

import android.content.Context;
import android.text.TextUtils;

import ru.dalvilix.safenotelite.util.web.WebLink;

/**
 * Builds a small HTML message: w plain (escaped), y bold. value() can be read again as more is
 * appended.
 */
public class HtmlFmt {
    private final StringBuilder sb = new StringBuilder();

    public HtmlFmt(Context ctx) {
    }

    public HtmlFmt w(String s) {
        sb.append(TextUtils.htmlEncode(s));
        return this;
    }

    public HtmlFmt y(String s) {
        // y("a<b") appends <b>a&lt;b</b>, so the text cannot open tags of its own.
        sb.append("<b>").append(TextUtils.htmlEncode(s)).append("</b>");
        return this;
    }

    public HtmlFmt y(int i) {
        return y(String.valueOf(i));
    }

    public HtmlFmt br() {
        sb.append("<br>");
        return this;
    }

    public HtmlFmt space() {
        sb.append(' ');
        return this;
    }

    public HtmlFmt qm() {
        // An escaped quote mark, which fromHtml renders as ".
        sb.append("&quot;");
        return this;
    }

    public String value() {
        return sb.toString();
    }

    public String valuePlain() {
        return WebLink.fromHtml(value()).toString();
    }
}
