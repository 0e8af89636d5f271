/*
 * Part of the stand-in server (see StandInServer): comments on an item (CommentDetail) and their replies
 * (CommentReplyDetail), seeded from seed.json "comments". Endpoints: comment_section_link/<page> (newest page
 * first, each page oldest to newest), comment_post_link (new, update, delete one's own) and
 * reply_comments_link/<page>. The app names these URLs under the pref keys comment_section_link,
 * comment_post_link and reply_comments_link.
 */
package standin;

import static standin.StandInServer.arr;
import static standin.StandInServer.list;
import static standin.StandInServer.obj;
import static standin.StandInServer.str;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Comments {

    private final StandInServer s;
    /** Every comment: {comment_id, type, issue_id, account (id or 0), name, e-mail, facebook_id, township, city,
     *  comment, time, replies[...]}, oldest first. */
    public final List<JsonObject> all = new CopyOnWriteArrayList<>();
    private int nextId;

    Comments(StandInServer s) {
        this.s = s;
        reset();
        s.register("comment_section_link", this::section);
        s.register("comment_post_link", this::post);
        s.register("reply_comments_link", this::replies);
    }

    void reset() {
        all.clear();
        nextId = 1000;
        for (JsonObject c : list(s.seed().getAsJsonArray("comments"))) {
            all.add(c.deepCopy());
        }
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    /** A comment or reply as the app's lists read it. */
    JsonObject row(JsonObject c, Accounts.Account asker, boolean withReplies) {
        JsonObject r = obj("comment_id", str(c, "comment_id"), "facebook_id", str(c, "facebook_id"),
                "facebook_email", "", "name", str(c, "name"), "e-mail", str(c, "e-mail"), "township", str(c, "township"),
                "city", str(c, "city"), "comment", str(c, "comment"), "time", str(c, "time"), "active", 1,
                "profile_link", s.file("profile_" + str(c, "comment_id") + ".png"), "like_count", 0,
                "editable", asker != null && str(c, "account").equals("" + asker.id) ? 1 : 0);
        if (withReplies) {
            List<JsonObject> replies = list(c.getAsJsonArray("replies"));
            JsonObject last = replies.isEmpty() ? new JsonObject() : replies.get(replies.size() - 1);
            r.addProperty("reply_count", replies.size());
            r.addProperty("reply_name", str(last, "name"));
            r.addProperty("reply_date", str(last, "time"));
            r.addProperty("reply_profile", replies.isEmpty() ? "" : s.file("profile_" + str(last, "comment_id") + ".png"));
            r.addProperty("reply_comment", str(last, "comment"));
            r.addProperty("liked", 0);
        }
        return r;
    }

    List<JsonObject> on(String type, String issueId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : all) {
            if (str(c, "type").equals(type) && str(c, "issue_id").equals(issueId)) {
                out.add(c);
            }
        }
        return out;
    }

    /**
     * comment_section_link/<page>: {type, issue_id, account body} → {result 1, message, view_more 0/1, comment[...]}:
     * page 1 holds the newest comments; result 2 (view_more 0) when the page is empty.
     */
    String section(StandInServer.Call call) {
        Accounts.Account a = s.accounts.find(call.body);
        List<JsonObject> newestFirst = on(str(call.body, "type"), str(call.body, "issue_id"));
        java.util.Collections.reverse(newestFirst);
        List<JsonObject> page = s.page(newestFirst, call.page());
        java.util.Collections.reverse(page);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : page) {
            rows.add(row(c, a, true));
        }
        return obj("result", rows.isEmpty() ? 2 : 1, "message", rows.isEmpty() ? "No comments yet." : "",
                "view_more", s.hasMore(newestFirst, call.page()) ? 1 : 0, "comment", arr(rows)).toString();
    }

    /**
     * comment_post_link: {type, detail_id, comment, action new | update | delete, comment_id, account body} →
     * {result 1, message, comment[the new or changed comment]}; result 0 and a message when logged out, empty or not
     * one's own.
     */
    String post(StandInServer.Call call) {
        Accounts.Account a = s.accounts.find(call.body);
        if (a == null) {
            return obj("result", 0, "message", "Please log in to comment.").toString();
        }
        String action = str(call.body, "action");
        String text = str(call.body, "comment").trim();
        if (action.equals("new")) {
            if (text.isEmpty()) {
                return obj("result", 0, "message", "Please write a comment.").toString();
            }
            JsonObject c = obj("comment_id", "" + nextId++, "type", str(call.body, "type"),
                    "issue_id", str(call.body, "detail_id"), "account", "" + a.id, "name", a.displayName(),
                    "e-mail", a.email, "facebook_id", a.facebookId, "township", a.township, "city", a.city,
                    "comment", text, "time", now(), "replies", arr(new ArrayList<JsonObject>()));
            all.add(c);
            return obj("result", 1, "message", "Comment posted.", "comment", arr(List.of(row(c, a, true)))).toString();
        }
        JsonObject c = null;
        for (JsonObject x : all) {
            if (str(x, "comment_id").equals(str(call.body, "comment_id"))) {
                c = x;
            }
        }
        if (c == null || !str(c, "account").equals("" + a.id)) {
            return obj("result", 0, "message", "You can only change your own comments.").toString();
        }
        if (action.equals("delete")) {
            all.remove(c);
            return obj("result", 1, "message", "Comment deleted.").toString();
        }
        if (text.isEmpty()) {
            return obj("result", 0, "message", "Please write a comment.").toString();
        }
        c.addProperty("comment", text);
        c.addProperty("time", now());
        return obj("result", 1, "message", "Comment updated.", "comment", arr(List.of(row(c, a, true)))).toString();
    }

    /** reply_comments_link/<page>: {type, issue_id, comment_id, account body} → {result, reply_left 0/1, reply[...]}, oldest first. */
    String replies(StandInServer.Call call) {
        Accounts.Account a = s.accounts.find(call.body);
        JsonObject c = null;
        for (JsonObject x : all) {
            if (str(x, "comment_id").equals(str(call.body, "comment_id"))) {
                c = x;
            }
        }
        List<JsonObject> replies = c == null ? new ArrayList<JsonObject>() : list(c.getAsJsonArray("replies"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : s.page(replies, call.page())) {
            rows.add(row(r, a, false));
        }
        return obj("result", rows.isEmpty() ? 2 : 1, "message", rows.isEmpty() ? "No replies." : "",
                "reply_left", s.hasMore(replies, call.page()) ? 1 : 0, "reply", arr(rows)).toString();
    }
}
