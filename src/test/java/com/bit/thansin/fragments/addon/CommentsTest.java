/*
 * Drives CommentDetail and CommentReplyDetail against the server's comment endpoints. setUp stores
 * the three comment links, a login type of 2 and an account email in preferences, which the
 * screens read. rows() renders each data row of a list into its message text, appending " *" when
 * the options badge is visible, so that ownership can be asserted as plain text. Loading is
 * asynchronous, so waitRows and waitFor poll for up to 10 s. Each test runs its flow step by step,
 * and every step depends on the list the previous one produced.
 */
package com.bit.thansin.fragments.addon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bit.thansin.R;
import com.bit.thansin.Screens;
import com.bit.thansin.objects.CommentObj;
import com.bit.thansin.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** F1 comments of a book (paged, post, edit and delete one's own), F2 a comment's replies (paged). */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        Screens.prefs().edit().putString("comment_section_link", server.link("comment_section_link"))
                .putString("comment_post_link", server.link("comment_post_link"))
                .putString("reply_comments_link", server.link("reply_comments_link"))
                .putInt("LOGIN_IN_TYPE", 2).putString("WUNZINN_ACC_EMAIL", "mya@example.com").commit();
    }

    private CommentDetail openBook(String id) throws Exception {
        // The book id travels in the Constants.commentBookId extra.
        Intent intent = new Intent(Screens.app(), CommentDetail.class).putExtra(Constants.commentBookId, id);
        return (CommentDetail) Screens.open(intent);
    }

    /** The comment texts the list shows, top to bottom, each with its options badge visibility. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<String>();
        // Adapter positions include header and footer views, so the loop skips headers and stops
        // before footers. For example, one header, five comments and no footer give a count of 6,
        // and i runs from 1 to 5.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.msgView)).getText()
                    + (row.findViewById(R.id.badgeView).getVisibility() == View.VISIBLE ? " *" : ""));
        }
        return out;
    }

    private static void waitRows(final ListView list, final int n) throws Exception {
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for an exact count, so a list that grows past n never satisfies the wait.
                return rows(list).size() == n;
            }
        }, 10000);
    }

    private static void waitFor(Callable<Boolean> c) throws Exception {
        Screens.waitFor(c, 10000);
    }

    @Test
    public void commentsPagePostEditAndDeleteOnesOwn() throws Exception {
        final CommentDetail screen = openBook("2001");
        final ListView list = (ListView) screen.findViewById(R.id.replyListView);
        // The first page shows five comments.
        waitRows(list, 5);
        assertEquals("Great narrator.", rows(list).get(0));
        // Older comments load above with the "load more" header.
        assertEquals(1, list.getHeaderViewsCount());
        // Position 0 is the "load more" header. Its button loads one older comment, and the header
        // then disappears because no older page is left.
        list.getAdapter().getView(0, null, list).findViewById(R.id.load_more).performClick();
        waitRows(list, 6);
        assertEquals("A calm story.", rows(list).get(0));
        assertEquals(0, list.getHeaderViewsCount());

        ((EditText) screen.findViewById(R.id.comment_text)).setText("My first comment");
        // A posted comment is added at the bottom (index 6) and carries the badge because it is
        // the user's own. The six earlier comments have none.
        screen.findViewById(R.id.send_button).performClick();
        waitRows(list, 7);
        assertEquals("My first comment *", rows(list).get(6));
        assertFalse(rows(list).subList(0, 6).toString().contains("*"));

        // Tapping the badge opens an edit dialog with a text field, and its positive button sends
        // the new text.
        list.getAdapter().getView(6, null, list).findViewById(R.id.badgeView).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.replyEditText)).setText("Changed my mind");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list).get(6).equals("Changed my mind *");
            }
        });

        // The neutral button of the options dialog opens a second dialog once the looper idles.
        // That dialog's positive button deletes the comment.
        list.getAdapter().getView(6, null, list).findViewById(R.id.badgeView).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitRows(list, 6);
        // The list drops back to six rows, while the server's store still counts all seven
        // entries.
        assertEquals(7, server.comments.all.size());

        screen.onBackPressed();
        // Going back returns result code 100 with commentRefresh set to true.
        assertEquals(100, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra(Constants.commentRefresh, false));
    }

    @Test
    public void repliesOpenFromACommentRowAndPage() throws Exception {
        CommentDetail screen = openBook("2001");
        final ListView list = (ListView) screen.findViewById(R.id.replyListView);
        waitRows(list, 5);
        list.getAdapter().getView(0, null, list).findViewById(R.id.load_more).performClick();
        waitRows(list, 6);
        // After paging, row 0 is the oldest comment. Its "view more" starts the replies screen
        // with comment id "1", which nextStarted waits up to 5 s for.
        list.getAdapter().getView(0, null, list).findViewById(R.id.viewMoreView).performClick();
        Intent next = Screens.nextStarted(5000);
        assertEquals("1", next.getStringExtra(Constants.commentId));

        CommentReplyDetail replies = (CommentReplyDetail) Screens.open(next);
        final ListView replyList = (ListView) replies.findViewById(R.id.list_reply_detail);
        final Callable<List<String>> texts = new Callable<List<String>>() {
            @Override
            public List<String> call() {
                List<String> out = new ArrayList<String>();
                // The reply list has no header, so only the footer is excluded.
                for (int i = 0; i < replyList.getAdapter().getCount() - replyList.getFooterViewsCount(); i++) {
                    out.add(((TextView) replyList.getAdapter().getView(i, null, replyList)
                            .findViewById(R.id.msgView)).getText().toString());
                }
                return out;
            }
        };
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return texts.call().size() == 5;
            }
        });
        assertEquals("Agreed.", texts.call().get(0));
        // One footer means more replies exist. With five replies shown, the footer sits at
        // position 5, and its retry button loads the next page.
        assertEquals(1, replyList.getFooterViewsCount());
        replyList.getAdapter().getView(5, null, replyList).findViewById(R.id.text_retry).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return texts.call().size() == 6;
            }
        });
        assertEquals("Beautiful ending.", texts.call().get(5));
        // Once the last page has loaded, the footer is removed.
        assertEquals(0, replyList.getFooterViewsCount());
    }

    @Test
    public void othersCommentsCannotBeChangedAndAFailedPageKeepsTheList() throws Exception {
        final CommentDetail screen = openBook("2001");
        final ListView list = (ListView) screen.findViewById(R.id.replyListView);
        waitRows(list, 5);
        // Not one's own: no options badge, and the server refuses a change sent anyway.
        assertFalse(rows(list).toString().contains("*"));
        // Calls postComment directly with the delete action for comment id "2", since the screen
        // offers no badge for it. The wait then runs until the progress dialog closes.
        screen.postComment("Hijacked", com.bit.thansin.util.CommentAction.commentActionDelete, "2");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // The list is unchanged after the refused delete: still five rows with the same first
        // comment.
        waitRows(list, 5);
        assertEquals("Great narrator.", rows(list).get(0));

        // The next page fails: what was shown stays, and the next pull asks for the same page.
        Screens.prefs().edit().putString("comment_section_link", server.base() + "/missing").commit();
        // With the link pointing at a missing path, the page request fails and the five rows stay.
        Screens.pull(screen, R.id.swipyRefreshLayout);
        assertEquals(5, rows(list).size());
        Screens.prefs().edit().putString("comment_section_link", server.link("comment_section_link")).commit();
        // After the link is restored, a refresh requests the same page that failed, and the sixth
        // comment arrives.
        screen.onRefresh(null);
        waitRows(list, 6);
        // Past the last page the reply has no comments (result 2): what was shown stays.
        Screens.pull(screen, R.id.swipyRefreshLayout);
        // Exactly one request for page 3 reaches the server, and the six rows are kept.
        assertEquals(1, server.callsTo("comment_section_link/3").size());
        assertEquals(6, rows(list).size());
    }
}
