/*
 * Html.TagHandler that renders ul, ol and li tags into Editable text with spans. A stack holds one
 * ListItemSpan per open list, so the stack size is the current nesting depth. Opening li drops a
 * zero-width mark span at the item start, and closing li replaces that mark with indentation spans
 * sized for the depth. Ordered items get a running number, and any other tag is only logged.
 */
package mobi.zennotix.android.common.views.text;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;

import java.util.Stack;

import mobi.zennotix.android.common.utils.AppLogger;

import org.xml.sax.XMLReader;

public final class ListTagHandler implements Html.TagHandler {
    /**
     * Shared instance used only to read the bullet's leading-margin width when offsetting nested
     * bullets.
     */
    private static final BulletSpan bulletSpan = new BulletSpan(10);
    private final Stack<ListItemSpan> listStack = new Stack<>();

    public ListTagHandler() {
    }

    public final void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if("ul".equalsIgnoreCase(tag)) {
            if(opening) {
                this.listStack.push(new BulletListItem());
            } else {
                this.listStack.pop();
            }
        } else if("ol".equalsIgnoreCase(tag)) {
            if(opening) {
                this.listStack.push(new OrderedListItem());
            } else {
                this.listStack.pop();
            }
        } else if("li".equalsIgnoreCase(tag)) {
            if(opening) {
                // An li outside any ul or ol makes peek throw EmptyStackException, so list tags
                // must enclose their items.
                this.listStack.peek().startItem(output);
            } else {
                // The stack size passes the depth: 1 for a top-level list, 2 for a list nested
                // inside it, and so on.
                this.listStack.peek().endItem(output, this.listStack.size());
            }
        } else {
            AppLogger.log("TagHandler", "Found an unsupported tag " + tag);
        }

    }

    static final class OrderedListItem extends ListItemSpan {
        /**
         * Each ol pushes a new instance, so numbering restarts at 1 for every list.
         */
        private int itemNumber = 1;

        public OrderedListItem() {
        }

        public final void startItem(Editable output) {
            // Calling super first places the start mark before the number, so the number lies
            // inside the indented range.
            super.startItem(output);
            output.append(Integer.toString(this.itemNumber++)).append(". ");
        }

        protected final Object[] createSpans(int listDepth) {
            int margin = 0;
            // The margin is 0 at depth 1 and 20 at every deeper level: depth 3 gives 40 - 20 = 20.
            margin = (listDepth - 1) * 20;
            if (listDepth > 2) {
                margin -= (listDepth - 2) * 20;
            }
            Object[] spans = new Object[]{new LeadingMarginSpan.Standard(margin)};
            return spans;
        }
    }

    static final class BulletListItem extends ListItemSpan {
        private BulletListItem() {
        }

        protected final Object[] createSpans(int listDepth) {
            // A top-level bullet keeps gap 10 and no extra indent. Nested bullets subtract the
            // shared bullet's leading margin, and from depth 3 another 20 per extra level, while
            // the LeadingMarginSpan indents by (depth - 1) * 20, for example 40 at depth 3.
            int bulletMargin = 10;
            if(listDepth > 1) {
                bulletMargin = bulletMargin - bulletSpan.getLeadingMargin(true);
                if(listDepth > 2) {
                    bulletMargin -= (listDepth - 2) * 20;
                }
            }

            Object[] spans = new Object[]{new LeadingMarginSpan.Standard((listDepth - 1) * 20), new BulletSpan(bulletMargin)};
            return spans;
        }
    }

    abstract static class ListItemSpan {
        private ListItemSpan() {
        }

        public void startItem(Editable text) {
            // 10 is the newline character, so each item starts on its own line.
            if(text.length() > 0 && text.charAt(text.length() - 1) != 10) {
                text.append("\n");
            }

            int len = text.length();
            // The span object itself marks where the item starts, with zero width, so text
            // appended afterwards lies after the mark.
            text.setSpan(this, len, len, Spannable.SPAN_MARK_MARK);
        }

        public final void endItem(Editable text, int listDepth) {
            if(text.length() > 0 && text.charAt(text.length() - 1) != 10) {
                text.append("\n");
            }

            Object[] newSpans = this.createSpans(listDepth);
            int len = text.length();
            // The last ListItemSpan that getSpans returns is taken as the item being closed, and
            // its start becomes the start of the new spans.
            ListItemSpan[] itemSpans = text.getSpans(0, text.length(), ListItemSpan.class);
            ListItemSpan closingItem = itemSpans.length == 0?null:itemSpans[itemSpans.length - 1];
            int start = text.getSpanStart(closingItem);
            text.removeSpan(closingItem);
            // An item with no text since its mark gets no spans, though the mark is still removed.
            if(len != start) {
                int count = newSpans.length;

                for(int index = 0; index < count; ++index) {
                    Object span = newSpans[index];
                    text.setSpan(span, start, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

        }

        protected abstract Object[] createSpans(int listDepth);
    }
}
