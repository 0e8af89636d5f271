/*
 * Part of the stand-in server (see StandInServer): the Talent Zone from seed.json "talent" (channels, videos,
 * slider, groups, comments). Endpoints: talent_zone_slider_link, talent_zone_items_link, talent_zone_see_all/<page>,
 * talent_zone_detail_link (a video, or with type "channel" a channel), talent_zone_like_link and
 * talent_zone_comment_link. Likes and comments are kept in memory.
 */
package standin;

import static standin.StandInServer.arr;
import static standin.StandInServer.list;
import static standin.StandInServer.num;
import static standin.StandInServer.obj;
import static standin.StandInServer.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Talent {

    private final StandInServer s;
    public final List<JsonObject> channels, videos, sliders, groups;
    /** Video idx → ids of the accounts that like it. */
    public final Map<String, Set<Integer>> likes = new ConcurrentHashMap<>();
    /** Video idx → its comments ({comment, id, user_type, name, post_time}), oldest first. */
    public final Map<String, List<JsonObject>> comments = new ConcurrentHashMap<>();

    Talent(StandInServer s) {
        this.s = s;
        JsonObject t = s.seed().getAsJsonObject("talent");
        channels = list(t.getAsJsonArray("channels"));
        videos = list(t.getAsJsonArray("videos"));
        sliders = list(t.getAsJsonArray("sliders"));
        groups = list(t.getAsJsonArray("groups"));
        for (JsonObject v : videos) {
            s.media.add("video_" + str(v, "idx") + ".mp4");
            s.media.add("audio_" + str(v, "idx") + ".mp3");
        }
        reset();
        s.register("talent_zone_slider_link", call -> obj("result", 1, "slides", arr(s.store.slides(sliders))).toString());
        s.register("talent_zone_items_link", this::items);
        s.register("talent_zone_see_all", this::seeAll);
        s.register("talent_zone_detail_link", this::detail);
        s.register("talent_zone_like_link", this::like);
        s.register("talent_zone_comment_link", this::comment);
    }

    void reset() {
        likes.clear();
        comments.clear();
        for (JsonObject c : list(s.seed().getAsJsonObject("talent").getAsJsonArray("comments"))) {
            commentsOf(str(c, "video")).add(obj("comment", str(c, "comment"), "id", str(c, "id"),
                    "user_type", num(c, "user_type", 3), "name", str(c, "name"), "post_time", str(c, "post_time")));
        }
    }

    List<JsonObject> commentsOf(String video) {
        return comments.computeIfAbsent(video, k -> new CopyOnWriteArrayList<>());
    }

    Set<Integer> likesOf(String video) {
        return likes.computeIfAbsent(video, k -> ConcurrentHashMap.newKeySet());
    }

    JsonObject video(String idx) {
        for (JsonObject v : videos) {
            if (str(v, "idx").equals(idx)) {
                return v;
            }
        }
        return null;
    }

    JsonObject channel(String id) {
        return Store.byId(channels, id);
    }

    String thumb(JsonObject video) {
        return s.file("video_" + str(video, "idx") + ".png");
    }

    /** talent_zone_items_link: home body → {result 1, categories[{group_*, issues[{..., type "video" | "channel"}]}]}. */
    String items(StandInServer.Call call) {
        List<JsonObject> out = new ArrayList<>();
        int order = 1;
        for (JsonObject g : groups) {
            List<JsonObject> issues = new ArrayList<>();
            for (JsonElement id : g.getAsJsonArray("items")) {
                JsonObject v = video(id.getAsString());
                JsonObject c = channel(id.getAsString());
                if (v == null && c == null) {
                    continue;
                }
                int i = issues.size() + 1;
                // item_idx keys the app's talent item table, so it is unique across the groups.
                issues.add(obj("item_idx", num(g, "group_id", 0) * 100 + i, "group_id", num(g, "group_id", 0), "issue_id", id.getAsString(),
                        "sub_cate_id", "3", "title", v != null ? str(v, "title") : str(c, "name"),
                        "artist", v != null ? str(v, "artist") : videosOf(id.getAsString()).size() + " videos",
                        "thumb", v != null ? thumb(v) : s.url(str(c, "thumb")), "order", i, "language", 1, "price", "0",
                        "type", v != null ? "video" : "channel", "active", 1));
            }
            out.add(obj("group_id", num(g, "group_id", 0), "group_name", str(g, "group_name"), "group_order", order++,
                    "group_active", 1, "group_type", num(g, "group_type", 7), "issues", arr(issues)));
        }
        return obj("result", 1, "categories", arr(out)).toString();
    }

    List<JsonObject> videosOf(String channel) {
        return Store.filter(videos, "channel", channel);
    }

    /** talent_zone_see_all/<page>: {type, group_id, ...} → {result, lists[{issue_id, title, artist, thumb}]} of the group. */
    String seeAll(StandInServer.Call call) {
        String groupId = str(call.body, "group_id");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : groups) {
            if (str(g, "group_id").equals(groupId)) {
                for (JsonElement id : g.getAsJsonArray("items")) {
                    JsonObject v = video(id.getAsString());
                    JsonObject c = channel(id.getAsString());
                    if (v != null) {
                        rows.add(obj("issue_id", str(v, "idx"), "title", str(v, "title"), "artist", str(v, "artist"),
                                "thumb", thumb(v)));
                    } else if (c != null) {
                        rows.add(obj("issue_id", str(c, "id"), "title", str(c, "name"),
                                "artist", videosOf(str(c, "id")).size() + " videos", "thumb", s.url(str(c, "thumb"))));
                    }
                }
            }
        }
        List<JsonObject> page = s.page(rows, call.page());
        return obj("result", page.isEmpty() ? 2 : 1, "message", page.isEmpty() ? "No more videos." : "",
                "lists", arr(page)).toString();
    }

    /**
     * talent_zone_detail_link: {type "channel", issue_id} → {result 1, channel_thumb, video[{title, thumb, duration,
     * music_uniq_idx, cover_artist}]}; any other type: {result 1, video{idx, title, thumb, duration, music_uniq_idx,
     * channel_name, cover_artist, artist, video_download, mp3_download, active "1", comment[...], like_count,
     * is_like, item_link_original, streaming_link}}; result 0 when there is no such item.
     */
    String detail(StandInServer.Call call) {
        String id = str(call.body, "issue_id");
        if (str(call.body, "type").equalsIgnoreCase("channel")) {
            JsonObject c = channel(id);
            if (c == null) {
                return obj("result", 0, "message", "No such channel.", "video", arr(new ArrayList<JsonObject>())).toString();
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject v : videosOf(id)) {
                rows.add(obj("title", str(v, "title"), "thumb", thumb(v), "duration", str(v, "duration"),
                        "music_uniq_idx", str(v, "idx"), "cover_artist", str(v, "artist")));
            }
            return obj("result", 1, "channel_thumb", s.url(str(c, "thumb")), "video", arr(rows)).toString();
        }
        JsonObject v = video(id);
        if (v == null) {
            return obj("result", 0, "message", "No such video.").toString();
        }
        Accounts.Account a = s.accounts.find(call.body);
        JsonObject c = channel(str(v, "channel"));
        String videoLink = s.file("video_" + id + ".mp4");
        List<JsonObject> newestFirst = new ArrayList<>(commentsOf(id));
        java.util.Collections.reverse(newestFirst);
        return obj("result", 1, "video", obj("idx", id, "title", str(v, "title"), "thumb", thumb(v),
                "duration", str(v, "duration"), "music_uniq_idx", id, "channel_name", c == null ? "" : str(c, "name"),
                "cover_artist", str(v, "artist"), "artist", str(v, "artist"), "video_download", videoLink,
                "mp3_download", s.file("audio_" + id + ".mp3"), "active", "1", "comment", arr(newestFirst),
                "like_count", likesOf(id).size(), "is_like", a != null && likesOf(id).contains(a.id) ? 1 : 0,
                "item_link_original", str(v, "original"), "streaming_link", videoLink)).toString();
    }

    /**
     * talent_zone_like_link: {post_id, like_status "1" like | "0" unlike, account fields} →
     * {result, like_count (text), finish_like 1 liked / 0 not}.
     */
    String like(StandInServer.Call call) {
        String id = str(call.body, "post_id");
        Accounts.Account a = s.accounts.find(call.body);
        if (video(id) == null || a == null) {
            return obj("result", 0, "message", a == null ? "Please log in." : "No such video.",
                    "like_count", "" + likesOf(id).size(), "finish_like", 0).toString();
        }
        if (num(call.body, "like_status", 1) == 1) {
            likesOf(id).add(a.id);
        } else {
            likesOf(id).remove(a.id);
        }
        return obj("result", 1, "like_count", "" + likesOf(id).size(),
                "finish_like", likesOf(id).contains(a.id) ? 1 : 0).toString();
    }

    /**
     * talent_zone_comment_link: {post_id, comment, account fields} → {result 1, message, comment{comment, id,
     * user_type (1 Facebook, 2 Google, 3 email), name, post_time (Unix seconds)}}; result 0 when logged out or empty.
     */
    String comment(StandInServer.Call call) {
        String id = str(call.body, "post_id");
        String text = str(call.body, "comment").trim();
        Accounts.Account a = s.accounts.find(call.body);
        if (a == null || video(id) == null || text.isEmpty()) {
            return obj("result", 0, "message", a == null ? "Please log in." : text.isEmpty() ? "Please write a comment."
                    : "No such video.").toString();
        }
        int type = (int) num(call.body, "login_type", 0);
        int userType = type == Accounts.FACEBOOK ? 1 : type == Accounts.GOOGLE ? 2 : 3;
        JsonObject c = obj("comment", text, "id", userType == 1 ? a.facebookId : userType == 2 ? a.googleId : "" + a.id,
                "user_type", userType, "name", a.displayName(), "post_time", "" + System.currentTimeMillis() / 1000);
        commentsOf(id).add(c);
        return obj("result", 1, "message", "Comment posted.", "comment", c).toString();
    }
}
