/*
 * Part of the stand-in server (see StandInServer): the store catalogue from seed.json (songs, albums, artists,
 * genres, audio books and publishers, sliders, home groups). Endpoints: slider_link, home_items_link, issue_detail,
 * related_album, related_issue_link, see_all_link, home_screen_category, search_link, audio_latest,
 * audio_publisher, audio_all, audio_free, audio_premium, audio_by_publisher. Lists are paged (seed "page_size") by
 * the page number the app appends to the URL; is_buy comes from the asking account's purchases.
 */
package standin;

import static standin.StandInServer.arr;
import static standin.StandInServer.list;
import static standin.StandInServer.num;
import static standin.StandInServer.obj;
import static standin.StandInServer.str;

import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Store {

    private final StandInServer s;
    public final List<JsonObject> songs, albums, artists, genres, books, publishers, sliders, homeGroups;

    Store(StandInServer s) {
        this.s = s;
        JsonObject seed = s.seed();
        songs = list(seed.getAsJsonArray("songs"));
        albums = list(seed.getAsJsonArray("albums"));
        artists = list(seed.getAsJsonArray("artists"));
        genres = list(seed.getAsJsonArray("genres"));
        books = list(seed.getAsJsonArray("audiobooks"));
        publishers = list(seed.getAsJsonArray("publishers"));
        sliders = list(seed.getAsJsonArray("sliders"));
        homeGroups = list(seed.getAsJsonArray("home_groups"));
        for (JsonObject song : songs) {
            s.media.add(fileName(song) + ".mp3");
            s.media.add("sample_" + str(song, "id") + ".mp3");
        }
        for (JsonObject book : books) {
            s.media.add(fileName(book) + ".mp3");
            s.media.add("sample_" + str(book, "id") + ".mp3");
        }
        s.register("slider_link", call -> obj("result", 1, "slides", arr(slides(sliders))).toString());
        s.register("home_items_link", this::homeItems);
        s.register("issue_detail", this::issueDetail);
        s.register("related_album", this::relatedAlbum);
        s.register("related_issue_link", this::relatedIssue);
        s.register("see_all_link", this::seeAll);
        s.register("home_screen_category", this::homeScreenCategory);
        s.register("search_link", this::search);
        s.register("audio_latest", this::audioLatest);
        s.register("audio_publisher", call -> {
            List<JsonObject> data = new ArrayList<>();
            for (JsonObject p : publishers) {
                data.add(obj("idx", str(p, "idx"), "gid", str(p, "gid"), "name", str(p, "name")));
            }
            return obj("result", 1, "data", arr(data)).toString();
        });
        s.register("audio_all", call -> bookList(call, books));
        s.register("audio_free", call -> bookList(call, filter(books, "price", "0")));
        s.register("audio_premium", call -> {
            List<JsonObject> premium = new ArrayList<>();
            for (JsonObject b : books) {
                if (b.get("premium").getAsBoolean()) {
                    premium.add(b);
                }
            }
            return bookList(call, premium);
        });
        s.register("audio_by_publisher", call -> bookList(call, filter(books, "publisher", str(call.body, "publisher_id"))));
    }

    // Look-ups.

    static JsonObject byId(List<JsonObject> items, String id) {
        for (JsonObject o : items) {
            if (str(o, "id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    static List<JsonObject> filter(List<JsonObject> items, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : items) {
            if (str(o, field).equals(value)) {
                out.add(o);
            }
        }
        return out;
    }

    public JsonObject song(String id) {
        return byId(songs, id);
    }

    public JsonObject album(String id) {
        return byId(albums, id);
    }

    public JsonObject book(String id) {
        return byId(books, id);
    }

    JsonObject artistOf(JsonObject item) {
        JsonObject a = byId(artists, str(item, "artist"));
        return a == null ? obj("id", 0, "name", "", "name_mm", "") : a;
    }

    String genreName(JsonObject item) {
        JsonObject g = byId(genres, str(item, "genre"));
        return g == null ? "" : str(g, "genre");
    }

    List<JsonObject> songsOfAlbum(String albumId) {
        return filter(songs, "album", albumId);
    }

    /** The file name the app saves under (it adds ".mp3"): song_<id> or book_<id>. */
    static String fileName(JsonObject item) {
        return (item.has("author") ? "book_" : "song_") + str(item, "id");
    }

    String thumb(JsonObject song) {
        JsonObject album = album(str(song, "album"));
        return album != null ? s.url(str(album, "thumb")) : s.file("song_" + str(song, "id") + ".png");
    }

    /** Where the bought file downloads from. */
    String downloadLink(JsonObject item) {
        return s.file(fileName(item) + ".mp3");
    }

    String checksum(JsonObject item) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.fileBytes(fileName(item) + ".mp3"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    static boolean bought(Accounts.Account a, String id) {
        return a != null && a.purchases.containsKey(id);
    }

    // The shapes the app parses.

    /** A song as issue_detail's "music", restore's result_array and SyncDetail read it. */
    JsonObject music(JsonObject song, Accounts.Account a) {
        JsonObject album = album(str(song, "album"));
        return obj("idx", str(song, "id"), "title", str(song, "title"), "price", str(song, "price"),
                "thumb", thumb(song), "duration", str(song, "duration"), "music_uniq_idx", str(song, "id"),
                "filesize", str(song, "filesize"), "genre", genreName(song),
                "album_name", album == null ? "" : str(album, "name"),
                "album_price", album == null ? "0" : str(album, "price"), "artist", str(artistOf(song), "name"),
                "sample_link", s.file("sample_" + str(song, "id") + ".mp3"), "is_buy", bought(a, str(song, "id")) ? 1 : 0,
                "is_rent", 0, "active", 1, "type", "music", "summary", str(song, "summary"), "file_name", fileName(song));
    }

    /** An album as issue_detail's "music" with type "album" (price = album price; bought once every song is). */
    JsonObject albumMusic(JsonObject album, Accounts.Account a) {
        List<JsonObject> tracks = songsOfAlbum(str(album, "id"));
        boolean all = !tracks.isEmpty();
        for (JsonObject t : tracks) {
            all &= bought(a, str(t, "id"));
        }
        return obj("idx", str(album, "id"), "title", str(album, "name"), "price", str(album, "price"),
                "thumb", s.url(str(album, "thumb")), "duration", tracks.size() + " songs", "music_uniq_idx", str(album, "id"),
                "filesize", "", "genre", genreName(album), "album_name", str(album, "name"),
                "album_price", str(album, "price"), "artist", str(artistOf(album), "name"),
                "sample_link", tracks.isEmpty() ? "" : s.file("sample_" + str(tracks.get(0), "id") + ".mp3"),
                "is_buy", all || bought(a, "album_" + str(album, "id")) ? 1 : 0, "is_rent", 0, "active", 1,
                "type", "album", "summary", str(album, "name") + " by " + str(artistOf(album), "name") + ", "
                        + tracks.size() + " songs", "file_name", "album_" + str(album, "id"));
    }

    /** An audio book as AudioHome and AudioDetail read "book" (numbers as text, prize a number). */
    JsonObject book(JsonObject book, Accounts.Account a) {
        return obj("idx", str(book, "id"), "sub_cate_id", "2", "audio_uniq_idx", str(book, "id"),
                "thumb", s.url(str(book, "thumb")), "photo", s.url(str(book, "thumb")), "book_name", str(book, "title"),
                "author", str(book, "author"), "rating", str(book, "rating"), "rate_count", str(book, "rate_count"),
                "summary", str(book, "summary"), "sample", "1", "prefix_code", "AB" + str(book, "id"),
                "rent", "0", "sale", "1", "file_size", str(book, "filesize"), "prize", num(book, "price", 0),
                "duration", str(book, "duration"), "is_buy", bought(a, str(book, "id")) ? "1" : "0", "is_rent", "0",
                "active", "1");
    }

    /** An audio book in the "music" shape (for the see-all list's detail and restore). */
    JsonObject bookMusic(JsonObject book, Accounts.Account a) {
        return obj("idx", str(book, "id"), "title", str(book, "title"), "price", str(book, "price"),
                "thumb", s.url(str(book, "thumb")), "duration", str(book, "duration"), "music_uniq_idx", str(book, "id"),
                "filesize", str(book, "filesize"), "genre", "Audio book", "album_name", "", "album_price", "0",
                "artist", str(book, "author"), "sample_link", s.file("sample_" + str(book, "id") + ".mp3"),
                "is_buy", bought(a, str(book, "id")) ? 1 : 0, "is_rent", 0, "active", 1, "type", "audiobook",
                "summary", str(book, "summary"), "file_name", fileName(book));
    }

    /** A row of the see-all and search song lists. */
    JsonObject songRow(JsonObject song, int groupId, int i) {
        return obj("group_id", groupId, "item_idx", i, "issue_id", str(song, "id"), "title", str(song, "title"),
                "title_unicode", str(song, "title"), "artist", str(artistOf(song), "name"), "thumb", thumb(song),
                "price", str(song, "price"), "type", "music");
    }

    JsonObject bookRow(JsonObject book, int i) {
        return obj("group_id", 0, "item_idx", i, "issue_id", str(book, "id"), "title", str(book, "title"),
                "title_unicode", str(book, "title"), "artist", str(book, "author"), "thumb", s.url(str(book, "thumb")),
                "price", str(book, "price"), "type", "audiobook");
    }

    JsonObject albumRow(JsonObject album) {
        JsonObject artist = artistOf(album);
        return obj("id", str(album, "id"), "album_name", str(album, "name"), "album_name_mm", str(album, "name"),
                "album_name_unicode", str(album, "name"), "album_price", str(album, "price"),
                "album_thumb", s.url(str(album, "thumb")), "album_album_name", str(album, "name"),
                "album_artist", str(artist, "name"), "album_artist_mm", str(artist, "name_mm"), "type", "album");
    }

    JsonObject artistRow(JsonObject artist) {
        return obj("id", str(artist, "id"), "artist_name", str(artist, "name"), "artist_name_mm", str(artist, "name_mm"),
                "artist_name_unicode", str(artist, "name"), "artist_group", num(artist, "group", 0),
                "thumb", s.url(str(artist, "thumb")), "artist_active", 1);
    }

    JsonObject genreRow(JsonObject genre) {
        return obj("id", str(genre, "id"), "genre", str(genre, "genre"), "thumb", s.url(str(genre, "thumb")), "active", 1);
    }

    /** The slider rows (store and talent zone share the shape). */
    List<JsonObject> slides(List<JsonObject> items) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject sl : items) {
            out.add(obj("id", num(sl, "id", 0), "name", str(sl, "name"), "photo", s.file("slider_" + str(sl, "id") + ".png"),
                    "url", str(sl, "url"), "type", num(sl, "type", 2), "inner_type", num(sl, "inner_type", 0),
                    "inner_type_parameter", str(sl, "inner_type_parameter"), "sub_cate_id", "1", "active", 1));
        }
        return out;
    }

    /** A paged list reply: result 1 with "lists", or result 2 and a message when the page is empty. */
    String listReply(List<JsonObject> rows, int page, String none) {
        List<JsonObject> one = s.page(rows, page);
        if (one.isEmpty()) {
            return obj("result", 2, "message", page == 1 ? none : "No more items.", "lists", arr(one)).toString();
        }
        return obj("result", 1, "message", "", "lists", arr(one)).toString();
    }

    // Endpoints.

    /** home_items_link: {type, sub_cate_id, version, ...} → {result 1, categories[{group_*, issues[...]}]}. */
    String homeItems(StandInServer.Call call) {
        List<JsonObject> groups = new ArrayList<>();
        int order = 1;
        for (JsonObject g : homeGroups) {
            List<JsonObject> issues = new ArrayList<>();
            int i = 1;
            for (com.google.gson.JsonElement id : g.getAsJsonArray("items")) {
                JsonObject song = song(id.getAsString());
                JsonObject album = album(id.getAsString());
                JsonObject item = song != null ? song : album;
                if (item == null) {
                    continue;
                }
                // item_idx is the row's own id (the app keys its cached rows by it), unique across groups
                issues.add(obj("item_idx", num(g, "group_id", 0) * 100 + i, "group_id", num(g, "group_id", 0), "issue_id", str(item, "id"),
                        "sub_cate_id", "1", "title", str(item, song != null ? "title" : "name"),
                        "artist", str(artistOf(item), "name"), "thumb", song != null ? thumb(song) : s.url(str(album, "thumb")),
                        "order", i++, "language", 1, "price", str(item, "price"), "type", song != null ? "music" : "album",
                        "active", 1));
            }
            groups.add(obj("group_id", num(g, "group_id", 0), "group_name", str(g, "group_name"), "group_order", order++,
                    "group_active", 1, "group_type", num(g, "group_type", 1), "issues", arr(issues)));
        }
        return obj("result", 1, "categories", arr(groups)).toString();
    }

    /**
     * issue_detail: {type "music" | "album" | "audiobook", issue_id, account body} → {result 1, music{...}} (an
     * audio book answers "book" as well), or result 2 when there is no such item.
     */
    String issueDetail(StandInServer.Call call) {
        Accounts.Account a = s.accounts.find(call.body);
        String type = str(call.body, "type");
        String id = str(call.body, "issue_id");
        JsonObject song = song(id), album = album(id), book = book(id);
        if (type.equalsIgnoreCase("album") && album != null) {
            return obj("result", 1, "music", albumMusic(album, a)).toString();
        }
        if ((type.equalsIgnoreCase("audiobook") || type.equalsIgnoreCase("book")) && book != null) {
            return obj("result", 1, "book", book(book, a), "music", bookMusic(book, a)).toString();
        }
        if (song != null && !type.equalsIgnoreCase("album")) {
            return obj("result", 1, "music", music(song, a)).toString();
        }
        return obj("result", 2, "message", "This item is not available.").toString();
    }

    /**
     * related_album: {type, issue_id, account body} → {result 1, see_more 0, related_album_songs[...]}: an album's
     * songs, or for a song the other songs of its album and artist.
     */
    String relatedAlbum(StandInServer.Call call) {
        Accounts.Account a = s.accounts.find(call.body);
        String id = str(call.body, "issue_id");
        List<JsonObject> related = new ArrayList<>();
        if (album(id) != null && !str(call.body, "type").equalsIgnoreCase("music")) {
            related.addAll(songsOfAlbum(id));
        } else if (song(id) != null) {
            JsonObject song = song(id);
            for (JsonObject other : songs) {
                boolean sameAlbum = !str(song, "album").isEmpty() && str(other, "album").equals(str(song, "album"));
                if (other != song && (sameAlbum || str(other, "artist").equals(str(song, "artist")))) {
                    related.add(other);
                }
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject song : related) {
            JsonObject m = music(song, a);
            rows.add(obj("item_idx", str(song, "id"), "title", str(m, "title"), "price", str(m, "price"),
                    "thumb", str(m, "thumb"), "duration", str(m, "duration"), "issue_id", str(song, "id"),
                    "filesize", str(m, "filesize"), "genre", str(m, "genre"), "album_name", str(m, "album_name"),
                    "album_price", str(m, "album_price"), "vocalist_name_mm", str(artistOf(song), "name_mm"),
                    "sample_link", str(m, "sample_link"), "is_buy", m.get("is_buy"), "is_rent", 0, "active", 1,
                    "type", "music", "file_name", str(m, "file_name")));
        }
        if (rows.isEmpty()) {
            return obj("result", 2, "message", "No related songs.", "see_more", 0, "related_album_songs", arr(rows)).toString();
        }
        return obj("result", 1, "see_more", 0, "related_album_songs", arr(rows)).toString();
    }

    /**
     * related_issue_link: {type "audiobook", issue_id} → {result 1, related[{group_*, issues[{item_idx, group_id,
     * issue_id, sub_category_id, bookname, thumb, order, language, price, type, active}]}]}: the same publisher's
     * and the same author's other books.
     */
    String relatedIssue(StandInServer.Call call) {
        JsonObject book = book(str(call.body, "issue_id"));
        if (book == null) {
            return obj("result", 2, "message", "No related books.", "related", arr(new ArrayList<JsonObject>())).toString();
        }
        List<JsonObject> groups = new ArrayList<>();
        String[][] by = {{"publisher", "More from this publisher"}, {"author", "More by " + str(book, "author")}};
        for (int g = 0; g < by.length; g++) {
            List<JsonObject> issues = new ArrayList<>();
            for (JsonObject other : filter(books, by[g][0], str(book, by[g][0]))) {
                if (other != book) {
                    issues.add(obj("item_idx", issues.size() + 1, "group_id", g + 1, "issue_id", str(other, "id"),
                            "sub_category_id", "2", "bookname", str(other, "title"), "thumb", s.url(str(other, "thumb")),
                            "order", issues.size() + 1, "language", 1, "price", str(other, "price"), "type", "audiobook",
                            "active", 1));
                }
            }
            if (!issues.isEmpty()) {
                groups.add(obj("group_id", g + 1, "group_name", by[g][1], "group_order", g + 1, "group_active", 1,
                        "group_type", 5, "issues", arr(issues)));
            }
        }
        return obj("result", groups.isEmpty() ? 2 : 1, "message", "", "related", arr(groups)).toString();
    }

    /**
     * see_all_link/<page>: {group_id, type, app_main_category (when group_id is 0), app_main_category_issue_id} →
     * song rows: a home group's songs; else by category: 1 songs (of genre id), 2 (of album id), 3/6 (of artist
     * id), 4 top sellers; no group, type and category (the audio-book home's "see all"): the audio books.
     */
    String seeAll(StandInServer.Call call) {
        JsonObject b = call.body;
        int groupId = (int) num(b, "group_id", 0);
        int category = (int) num(b, "app_main_category", 0);
        String categoryId = "" + num(b, "app_main_category_issue_id", 0);
        List<JsonObject> rows = new ArrayList<>();
        if (groupId != 0) {
            for (JsonObject g : homeGroups) {
                if (num(g, "group_id", 0) == groupId) {
                    for (com.google.gson.JsonElement id : g.getAsJsonArray("items")) {
                        if (song(id.getAsString()) != null) {
                            rows.add(songRow(song(id.getAsString()), groupId, rows.size() + 1));
                        }
                    }
                }
            }
            return listReply(rows, call.page(), "No songs in this group.");
        }
        if (category == 0 && num(b, "type", 0) == 0) {
            for (JsonObject book : books) {
                rows.add(bookRow(book, rows.size() + 1));
            }
            return listReply(rows, call.page(), "No audio books.");
        }
        List<JsonObject> picked = new ArrayList<>(songs);
        if (!categoryId.equals("0")) {
            String field = category == 1 ? "genre" : category == 2 ? "album" : category == 3 || category == 6 ? "artist" : "";
            if (!field.isEmpty()) {
                picked = filter(songs, field, categoryId);
            }
        }
        if (category == 4) {
            picked.sort(Comparator.comparingInt((JsonObject song) -> -sales(str(song, "id"))));
        }
        for (JsonObject song : picked) {
            rows.add(songRow(song, 0, rows.size() + 1));
        }
        return listReply(rows, call.page(), "No songs here yet.");
    }

    int sales(String id) {
        int n = 0;
        for (Accounts.Account a : s.accounts.all) {
            n += a.purchases.containsKey(id) ? 1 : 0;
        }
        return n;
    }

    /**
     * home_screen_category/<page>: {app_tag_id, group_id} → app_tag_id 2 (or "2_<collection>" from a slider): album
     * rows (of the home group or collection); 1: genre rows; any other (3 artists, 6 searched artists, 0): artist rows.
     */
    String homeScreenCategory(StandInServer.Call call) {
        String tag = str(call.body, "app_tag_id");
        int groupId = (int) num(call.body, "group_id", 0);
        List<JsonObject> rows = new ArrayList<>();
        if (tag.equals("2") || tag.startsWith("2_")) {
            for (JsonObject album : albums) {
                boolean in = true;
                if (tag.startsWith("2_")) {
                    in = str(album, "collection").equals(tag.substring(2));
                } else if (groupId != 0) {
                    in = false;
                    for (JsonObject g : homeGroups) {
                        if (num(g, "group_id", 0) == groupId) {
                            for (com.google.gson.JsonElement id : g.getAsJsonArray("items")) {
                                in |= id.getAsString().equals(str(album, "id"));
                            }
                        }
                    }
                }
                if (in) {
                    rows.add(albumRow(album));
                }
            }
            return listReply(rows, call.page(), "No albums.");
        }
        if (tag.equals("1")) {
            for (JsonObject genre : genres) {
                rows.add(genreRow(genre));
            }
            return listReply(rows, call.page(), "No genres.");
        }
        for (JsonObject artist : artists) {
            rows.add(artistRow(artist));
        }
        return listReply(rows, call.page(), "No artists.");
    }

    static boolean matches(String keywords, String... texts) {
        String k = keywords.trim().toLowerCase(Locale.ROOT);
        if (k.isEmpty()) {
            return true;
        }
        for (String t : texts) {
            if (t.toLowerCase(Locale.ROOT).contains(k)) {
                return true;
            }
        }
        return false;
    }

    /**
     * search_link/<page>: {type, keywords, artist} → type 2 album rows, 3 artist rows, else (4) song rows matching
     * the keywords in title, artist or album (and of the artist id when not 0); result 2 when nothing matches.
     */
    String search(StandInServer.Call call) {
        String keywords = str(call.body, "keywords");
        int type = (int) num(call.body, "type", 4);
        List<JsonObject> rows = new ArrayList<>();
        if (type == 2) {
            for (JsonObject album : albums) {
                if (matches(keywords, str(album, "name"), str(artistOf(album), "name"))) {
                    rows.add(albumRow(album));
                }
            }
        } else if (type == 3) {
            for (JsonObject artist : artists) {
                if (matches(keywords, str(artist, "name"), str(artist, "name_mm"))) {
                    rows.add(artistRow(artist));
                }
            }
        } else {
            String artistId = "" + num(call.body, "artist", 0);
            for (JsonObject song : songs) {
                JsonObject album = album(str(song, "album"));
                if ((artistId.equals("0") || str(song, "artist").equals(artistId))
                        && matches(keywords, str(song, "title"), str(artistOf(song), "name"),
                        album == null ? "" : str(album, "name"))) {
                    rows.add(songRow(song, 0, rows.size() + 1));
                }
            }
        }
        return listReply(rows, call.page(), "Nothing found for \"" + keywords + "\".");
    }

    /** audio_latest: account body + version → {status 1, data[{uniq_idx, title, author, photo, price, ...}]}, newest first. */
    String audioLatest(StandInServer.Call call) {
        Accounts.Account a = s.accounts.find(call.body);
        List<JsonObject> data = new ArrayList<>();
        for (int i = books.size() - 1; i >= 0; i--) {
            JsonObject book = books.get(i);
            data.add(obj("uniq_idx", str(book, "id"), "title", str(book, "title"), "author", str(book, "author"),
                    "photo", s.url(str(book, "thumb")), "price", str(book, "price"), "filesize", str(book, "filesize"),
                    "duration", str(book, "duration"), "checksum", checksum(book), "active", 1,
                    "likes", 0, "finish_like", bought(a, str(book, "id")) ? 1 : 0));
        }
        return obj("status", 1, "data", arr(data)).toString();
    }

    /** audio_all / audio_free / audio_premium / audio_by_publisher (publisher_id) /<page> → book rows. */
    String bookList(StandInServer.Call call, List<JsonObject> picked) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject book : picked) {
            rows.add(bookRow(book, rows.size() + 1));
        }
        return listReply(rows, call.page(), "No audio books here.");
    }
}
