package com.google.android.exoplayer2.source.dash.manifest;

/**
 * Stand-in for ExoPlayer 2's UrlTemplate (a DASH URL template). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class UrlTemplate {

    private final String template;

    private UrlTemplate(String template) {
        this.template = template;
    }

    public static UrlTemplate compile(String template) {
        return new UrlTemplate(template);
    }

    /** Fills in $RepresentationID$, $Number$, $Bandwidth$ and $Time$ (with optional %0Nd widths). */
    public String buildUri(String representationId, long segmentNumber, int bandwidth, long time) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < template.length()) {
            int start = template.indexOf('$', i);
            if (start == -1) {
                out.append(template, i, template.length());
                break;
            }
            out.append(template, i, start);
            int end = template.indexOf('$', start + 1);
            if (end == -1) {
                out.append(template, start, template.length());
                break;
            }
            String identifier = template.substring(start + 1, end);
            if (identifier.isEmpty()) {
                out.append('$');
            } else {
                String format = "%01d";
                int percent = identifier.indexOf('%');
                if (percent != -1) {
                    format = identifier.substring(percent);
                    identifier = identifier.substring(0, percent);
                }
                switch (identifier) {
                    case "RepresentationID":
                        out.append(representationId);
                        break;
                    case "Number":
                        out.append(String.format(java.util.Locale.US, format, segmentNumber));
                        break;
                    case "Bandwidth":
                        out.append(String.format(java.util.Locale.US, format, bandwidth));
                        break;
                    case "Time":
                        out.append(String.format(java.util.Locale.US, format, time));
                        break;
                    default:
                        out.append('$').append(identifier).append('$');
                }
            }
            i = end + 1;
        }
        return out.toString();
    }
}
