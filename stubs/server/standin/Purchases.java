/*
 * Part of the stand-in server (see StandInServer): buying and restoring. transaction_link buys one song or audio
 * book (free items are granted, paid ones charged to the account's balance, no balance gives the app's status 6),
 * transaction_album buys every song of an album, restore_count and restore_by_section/<id> give back what the
 * account bought. Purchases are kept per account (Accounts.Account.purchases: item id → section).
 */
package standin;

import static standin.StandInServer.arr;
import static standin.StandInServer.num;
import static standin.StandInServer.obj;
import static standin.StandInServer.str;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Purchases {

    /** The app's status for "not enough balance" (DetailActivity and AudioDetail open the top-up menu on it). */
    public static final int NO_BALANCE = 6;
    static final Map<String, String> SECTIONS = new LinkedHashMap<>();

    static {
        SECTIONS.put("1", "Audio books");
        SECTIONS.put("7", "Music");
    }

    private final StandInServer s;

    Purchases(StandInServer s) {
        this.s = s;
        s.register("transaction_link", this::transaction);
        s.register("transaction_album", this::transactionAlbum);
        s.register("restore_count", this::restoreCount);
        s.register("restore_by_section", this::restoreBySection);
    }

    void reset() {
        // purchases live on the accounts, which Accounts.reset() renews
    }

    /** Test control: records a purchase as if bought (section "7" as the app sends). */
    public void grant(String who, String itemId) {
        s.accounts.account(who).purchases.put(itemId, "7");
    }

    public List<String> purchasesOf(String who) {
        return new ArrayList<>(s.accounts.account(who).purchases.keySet());
    }

    /**
     * transaction_link: account body + {item_id, type "sale", section, category_id, device_size} → result 1 with
     * {message, checksum, download_link} when bought (or already owned, or free, or an audio book under an active
     * subscription); 6 without enough balance; 5 (message) when logged out; 404 for an unknown item.
     */
    String transaction(StandInServer.Call call) {
        Accounts.Account a = s.accounts.find(call.body);
        if (a == null) {
            return obj("result", 5, "message", "Please log in to buy.").toString();
        }
        String id = str(call.body, "item_id");
        JsonObject item = s.store.song(id) != null ? s.store.song(id) : s.store.book(id);
        if (item == null) {
            return obj("result", 404, "message", "This item is not available for download.").toString();
        }
        long price = num(item, "price", 0);
        boolean isBook = s.store.book(id) != null;
        String message = "Download started.";
        if (!a.purchases.containsKey(id)) {
            if (price > 0 && !(isBook && item.get("premium").getAsBoolean() && a.subscribed())) {
                if (a.balance < price) {
                    return obj("result", NO_BALANCE, "message", "Not enough balance. Please top up your account.",
                            "balance", "" + a.balance).toString();
                }
                a.balance -= price;
                message = "You bought " + str(item, "title") + " for " + price + ". Your balance is " + a.balance + ".";
            }
            String section = str(call.body, "section");
            a.purchases.put(id, section.isEmpty() ? "7" : section);
        }
        return obj("result", 1, "message", message, "checksum", s.store.checksum(item),
                "download_link", s.store.downloadLink(item)).toString();
    }

    /**
     * transaction_album: account body + {item_id "album_<id>", type "sale", category_id} → result 1 and a message
     * (every song of the album becomes bought), 6 without enough balance, 5 logged out, 404 unknown album.
     */
    String transactionAlbum(StandInServer.Call call) {
        Accounts.Account a = s.accounts.find(call.body);
        if (a == null) {
            return obj("result", 5, "message", "Please log in to buy.").toString();
        }
        String id = str(call.body, "item_id").replaceFirst("^album_", "");
        JsonObject album = s.store.album(id);
        if (album == null) {
            return obj("result", 404, "message", "This album is not available.").toString();
        }
        if (a.purchases.containsKey("album_" + id)) {
            return obj("result", 1, "message", "You already own " + str(album, "name") + ".").toString();
        }
        long price = num(album, "price", 0);
        if (a.balance < price) {
            return obj("result", NO_BALANCE, "message", "Not enough balance. Please top up your account.").toString();
        }
        a.balance -= price;
        a.purchases.put("album_" + id, "album");
        for (JsonObject song : s.store.songsOfAlbum(id)) {
            a.purchases.put(str(song, "id"), "7");
        }
        return obj("result", 1, "message", "You bought the album " + str(album, "name") + ". Your balance is "
                + a.balance + ". Download its songs from the list.").toString();
    }

    /** restore_count: account body → {result 1, message, section[{id, section_name, count}]} or result 2 and a message. */
    String restoreCount(StandInServer.Call call) {
        Accounts.Account a = s.accounts.find(call.body);
        if (a == null) {
            return obj("result", 2, "message", "Please log in to restore.").toString();
        }
        List<JsonObject> sections = new ArrayList<>();
        for (Map.Entry<String, String> section : SECTIONS.entrySet()) {
            int count = items(a, section.getKey()).size();
            if (count > 0) {
                sections.add(obj("id", section.getKey(), "section_name", section.getValue(), "count", "" + count));
            }
        }
        if (sections.isEmpty()) {
            return obj("result", 2, "message", "You have nothing to restore.").toString();
        }
        return obj("result", 1, "message", "", "section", arr(sections)).toString();
    }

    /** restore_by_section/<id>: account body → {result 1, result_array[music...]} of that section's purchases, else result 2. */
    String restoreBySection(StandInServer.Call call) {
        Accounts.Account a = s.accounts.find(call.body);
        List<JsonObject> rows = a == null ? new ArrayList<JsonObject>() : items(a, call.segment(0));
        if (rows.isEmpty()) {
            return obj("result", 2, "message", "You have nothing to restore here.", "result_array", arr(rows)).toString();
        }
        return obj("result", 1, "message", "", "result_array", arr(rows)).toString();
    }

    /** What an account bought in a section, in the "music" shape. */
    List<JsonObject> items(Accounts.Account a, String section) {
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<String, String> p : a.purchases.entrySet()) {
            if (!p.getValue().equals(section)) {
                continue;
            }
            JsonObject song = s.store.song(p.getKey());
            JsonObject book = s.store.book(p.getKey());
            if (song != null) {
                rows.add(s.store.music(song, a));
            } else if (book != null) {
                rows.add(s.store.bookMusic(book, a));
            }
        }
        return rows;
    }
}
