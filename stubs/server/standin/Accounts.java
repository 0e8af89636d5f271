/*
 * Part of the stand-in server (see StandInServer): accounts and sign-in. Email accounts (check_email_link,
 * new_login_link, new_registeration_link, forget_password_link, update_password_link), Facebook and Google logins
 * (fb_login_link, google_login_link, google_survey_link), linking a social login to an email account
 * (link_account_link), devices (deauthorized_device_link), invites (fb_invite_record_link,
 * invited_friend_list_link) and phone verification (verify_number_link, verify_confirm_link, check_verify_link).
 * Accounts live in memory, seeded from seed.json "accounts".
 */
package standin;

import static standin.StandInServer.arr;
import static standin.StandInServer.num;
import static standin.StandInServer.obj;
import static standin.StandInServer.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Accounts {

    /** LoginType values the app sends as login_type. */
    static final int FACEBOOK = 1, EMAIL = 2, MCONNECT = 3, GOOGLE = 4;

    /** One account. An email account has an email and a password; a social one a Facebook or Google id (or both, once linked). */
    public static class Account {
        public final int id;
        public String email = "", password = "", name = "", phone = "", city = "", township = "";
        public String facebookId = "", facebookEmail = "", googleId = "", googleEmail = "", birthday = "";
        public String referCode;
        public String verifiedPhone = "";
        public int operator;
        public long balance;
        /** yyyy-MM-dd, "" when never subscribed. */
        public String subscriptionExpire = "";
        /** Bought item id → restore section. */
        public final Map<String, String> purchases = new LinkedHashMap<>();
        public final List<JsonObject> invitees = new CopyOnWriteArrayList<>();
        public int invitesSent;

        Account(int id) {
            this.id = id;
            referCode = "TS" + (1000 + id);
        }

        /** True when it can log in with an email and password (a social login linked to it counts as linked). */
        public boolean hasEmailLogin() {
            return !email.isEmpty() && !password.isEmpty();
        }

        public String displayName() {
            return !name.isEmpty() ? name : !email.isEmpty() ? email : !googleEmail.isEmpty() ? googleEmail : "User " + id;
        }

        public boolean subscribed() {
            return !subscriptionExpire.isEmpty() && !LocalDate.parse(subscriptionExpire).isBefore(LocalDate.now());
        }
    }

    private final StandInServer s;
    private final SecureRandom random = new SecureRandom();
    public final List<Account> all = new CopyOnWriteArrayList<>();
    /** udid → the account last signed in on that device. */
    public final Map<String, Account> devices = new ConcurrentHashMap<>();
    /** Emails for which a password reset was asked. */
    public final List<String> passwordResets = new CopyOnWriteArrayList<>();
    /** Verification code → {phone, operator, account id}; the code "sent by SMS" to that phone. */
    private final Map<String, JsonObject> codes = new ConcurrentHashMap<>();
    private final Map<String, String> codeByPhone = new ConcurrentHashMap<>();
    private int nextId = 1;

    Accounts(StandInServer s) {
        this.s = s;
        reset();
        s.register("check_email_link", this::checkEmail);
        s.register("new_login_link", this::login);
        s.register("forget_password_link", this::forgetPassword);
        s.register("new_registeration_link", this::register);
        s.register("update_password_link", this::updatePassword);
        s.register("fb_login_link", call -> socialLogin(call, FACEBOOK));
        s.register("google_login_link", call -> socialLogin(call, GOOGLE));
        s.register("google_survey_link", this::survey);
        s.register("link_account_link", this::link);
        s.register("deauthorized_device_link", this::deauthorize);
        s.register("fb_invite_record_link", this::inviteRecord);
        s.register("invited_friend_list_link", this::invitedFriends);
        s.register("verify_number_link", this::verifyNumber);
        s.register("verify_confirm_link", this::verifyConfirm);
        s.register("check_verify_link", this::checkVerify);
    }

    void reset() {
        all.clear();
        devices.clear();
        passwordResets.clear();
        codes.clear();
        codeByPhone.clear();
        nextId = 1;
        for (JsonObject a : StandInServer.list(s.seed().getAsJsonArray("accounts"))) {
            Account acc = addAccount(str(a, "email"), str(a, "password"));
            acc.name = str(a, "name");
            acc.phone = str(a, "phone");
            acc.city = str(a, "city");
            acc.township = str(a, "township");
        }
    }

    // Test controls.

    /** Adds an email account (or returns the one with that email). */
    public synchronized Account addAccount(String email, String password) {
        Account acc = byEmail(email);
        if (acc == null) {
            acc = new Account(nextId++);
            acc.email = email;
            all.add(acc);
        }
        acc.password = password;
        return acc;
    }

    /** The account with this email, Facebook id, Google id or Google email (null when none). */
    public Account account(String who) {
        for (Account a : all) {
            if (!who.isEmpty() && (who.equalsIgnoreCase(a.email) || who.equals(a.facebookId)
                    || who.equals(a.googleId) || who.equalsIgnoreCase(a.googleEmail))) {
                return a;
            }
        }
        return null;
    }

    public void setBalance(String who, long amount) {
        must(who).balance = amount;
    }

    public long balanceOf(String who) {
        return must(who).balance;
    }

    /** A friend who joined through this account's invite; listed by invited_friend_list_link. */
    public void addInvitee(String who, String name) {
        Account a = must(who);
        a.invitees.add(obj("idx", "" + (a.invitees.size() + 1), "name", name,
                "profile_thumb_url", s.file("invitee_" + (a.invitees.size() + 1) + ".png"),
                "date", LocalDate.now().toString()));
    }

    /** The code the server "sent by SMS" to this phone number for verification (null when none). */
    public String verificationCodeFor(String phone) {
        return codeByPhone.get(phone);
    }

    /** The SMS text carrying the verification code, as the app's SmsListener expects it. */
    public String verificationSms(String phone) {
        String code = verificationCodeFor(phone);
        return code == null ? null : "ThanSin Verification code " + code;
    }

    private Account must(String who) {
        Account a = account(who);
        if (a == null) {
            throw new IllegalArgumentException("no account " + who);
        }
        return a;
    }

    Account byEmail(String email) {
        for (Account a : all) {
            if (!email.isEmpty() && email.equalsIgnoreCase(a.email)) {
                return a;
            }
        }
        return null;
    }

    private Account byFacebook(String id) {
        for (Account a : all) {
            if (!id.isEmpty() && id.equals(a.facebookId)) {
                return a;
            }
        }
        return null;
    }

    private Account byGoogle(String id, String email) {
        for (Account a : all) {
            if ((!id.isEmpty() && id.equals(a.googleId)) || (!email.isEmpty() && email.equalsIgnoreCase(a.googleEmail))) {
                return a;
            }
        }
        return null;
    }

    /**
     * The account a request speaks for: by its login_type (Facebook id, email, Google id or email), else by any
     * id it carries, else by the device (udid) last signed in. Null when logged out.
     */
    Account find(JsonObject body) {
        int type = (int) num(body, "login_type", 0);
        Account a = null;
        if (type == FACEBOOK) {
            a = byFacebook(str(body, "facebook_id"));
        } else if (type == EMAIL) {
            a = byEmail(str(body, "email"));
        } else if (type == GOOGLE) {
            a = byGoogle(str(body, "google_id"), str(body, "google_email"));
        }
        if (a == null && type != 0) {
            a = byEmail(str(body, "email"));
            if (a == null) {
                a = byFacebook(str(body, "facebook_id"));
            }
            if (a == null) {
                a = byGoogle(str(body, "google_id"), str(body, "google_email"));
            }
            if (a == null) {
                a = devices.get(str(body, "udid"));
            }
        }
        return a;
    }

    private void signedIn(Account a, JsonObject body) {
        if (!str(body, "udid").isEmpty()) {
            devices.put(str(body, "udid"), a);
        }
    }

    /** The account fields the login replies carry. */
    private JsonObject loginReply(Account a, String message) {
        return obj("result", 1, "message", message, "email", a.email, "phone_no", a.phone, "township", a.township,
                "city", a.city, "verify_status", a.verifiedPhone.isEmpty() ? 0 : 1, "operator", a.operator,
                "phone_number", a.verifiedPhone, "refer_code", a.referCode);
    }

    // Endpoints.

    /** check_email_link: {email} → {result 1 known (log in) / 0 new (register), message, email}. */
    String checkEmail(StandInServer.Call call) {
        String email = str(call.body, "email");
        Account a = byEmail(email);
        boolean known = a != null && a.hasEmailLogin();
        return obj("result", known ? 1 : 0, "message", known ? "Please log in." : "Please register.",
                "email", email).toString();
    }

    /** new_login_link: {email, password, udid, ...} → result 1 with the account fields, else result 0/2 and a message. */
    String login(StandInServer.Call call) {
        Account a = byEmail(str(call.body, "email"));
        if (a == null || !a.hasEmailLogin()) {
            return obj("result", 2, "message", "No account with this email. Please register.").toString();
        }
        if (!a.password.equals(str(call.body, "password"))) {
            return obj("result", 0, "message", "Wrong password.").toString();
        }
        signedIn(a, call.body);
        return loginReply(a, "Login successful.").toString();
    }

    /** forget_password_link: {email, udid} → {result, message}; a known email gets the reset mail. */
    String forgetPassword(StandInServer.Call call) {
        String email = str(call.body, "email");
        Account a = byEmail(email);
        if (a == null || !a.hasEmailLogin()) {
            return obj("result", 0, "message", "No account with this email.").toString();
        }
        passwordResets.add(a.email);
        return obj("result", 1, "message", "We sent a link to reset your password to " + a.email + ".").toString();
    }

    /** new_registeration_link: {email, password, phone, city, township, udid, ...} → result 1 new / 2 known email / 0 invalid. */
    String register(StandInServer.Call call) {
        String email = str(call.body, "email");
        String password = str(call.body, "password");
        if (!email.contains("@") || password.isEmpty()) {
            return obj("result", 0, "message", "Email and password are needed.").toString();
        }
        Account known = byEmail(email);
        if (known != null && known.hasEmailLogin()) {
            return obj("result", 2, "message", "This email is already registered.").toString();
        }
        Account a = addAccount(email, password);
        a.phone = str(call.body, "phone");
        a.city = str(call.body, "city");
        a.township = str(call.body, "township");
        return obj("result", 1, "message", "Registration successful. Welcome to ThanSin!").toString();
    }

    /** update_password_link: {email, current_password, new_password, udid} → {result, message}. */
    String updatePassword(StandInServer.Call call) {
        Account a = byEmail(str(call.body, "email"));
        if (a == null || !a.hasEmailLogin()) {
            return obj("result", 0, "message", "No account with this email.").toString();
        }
        if (!a.password.equals(str(call.body, "current_password"))) {
            return obj("result", 0, "message", "Your current password is wrong.").toString();
        }
        if (str(call.body, "new_password").isEmpty()) {
            return obj("result", 0, "message", "Please enter a new password.").toString();
        }
        a.password = str(call.body, "new_password");
        return obj("result", 1, "message", "Your password was changed.").toString();
    }

    /**
     * fb_login_link / google_login_link: {facebook_id, display_name, facebook_email | google_id, google_email,
     * birthday, udid, ...} → {result 1, linked 0/1, email, phone_no, township, city, refer_code, verify_status,
     * phone_number, operator (text), message}. A new id makes a new account.
     */
    String socialLogin(StandInServer.Call call, int type) {
        JsonObject b = call.body;
        Account a;
        if (type == FACEBOOK) {
            if (str(b, "facebook_id").isEmpty()) {
                return obj("result", 0, "message", "Facebook login failed.").toString();
            }
            a = byFacebook(str(b, "facebook_id"));
        } else {
            if (str(b, "google_id").isEmpty() && str(b, "google_email").isEmpty()) {
                return obj("result", 0, "message", "Google login failed.").toString();
            }
            a = byGoogle(str(b, "google_id"), str(b, "google_email"));
        }
        if (a == null) {
            synchronized (this) {
                a = new Account(nextId++);
                all.add(a);
            }
        }
        if (type == FACEBOOK) {
            a.facebookId = str(b, "facebook_id");
            a.facebookEmail = str(b, "facebook_email");
        } else {
            a.googleId = str(b, "google_id");
            a.googleEmail = str(b, "google_email");
        }
        if (a.name.isEmpty()) {
            a.name = str(b, "display_name");
        }
        a.birthday = str(b, "birthday");
        signedIn(a, b);
        JsonObject reply = loginReply(a, "Login successful.");
        reply.addProperty("linked", a.hasEmailLogin() ? 1 : 0);
        reply.addProperty("operator", "" + a.operator);
        return reply.toString();
    }

    /** google_survey_link: {google_id, google_email, phone_no, city, township, ...} → {result, message, phone_no, city, township}. */
    String survey(StandInServer.Call call) {
        Account a = byGoogle(str(call.body, "google_id"), str(call.body, "google_email"));
        if (a == null) {
            return obj("result", 0, "message", "Please sign in with Google first.").toString();
        }
        if (str(call.body, "phone_no").isEmpty()) {
            return obj("result", 0, "message", "Please enter your phone number.", "phone_no", a.phone,
                    "city", a.city, "township", a.township).toString();
        }
        a.phone = str(call.body, "phone_no");
        a.city = str(call.body, "city");
        a.township = str(call.body, "township");
        return obj("result", 1, "message", "Thank you!", "phone_no", a.phone, "city", a.city,
                "township", a.township).toString();
    }

    /**
     * link_account_link: {facebook_id | google_id, google_email, email, password, udid} → links the signed-in social
     * account to the email account (checking its password): {result 1, email, phone_no, city, township, message}.
     */
    String link(StandInServer.Call call) {
        JsonObject b = call.body;
        Account target = byEmail(str(b, "email"));
        if (target == null || !target.hasEmailLogin()) {
            return obj("result", 2, "message", "No ThanSin account with this email.").toString();
        }
        if (!target.password.equals(str(b, "password"))) {
            return obj("result", 0, "message", "Wrong email or password.").toString();
        }
        Account social = !str(b, "facebook_id").isEmpty() ? byFacebook(str(b, "facebook_id"))
                : byGoogle(str(b, "google_id"), str(b, "google_email"));
        if (social != null && social != target) {
            // the social account's purchases and balance move to the email account
            target.purchases.putAll(social.purchases);
            target.balance += social.balance;
            if (target.name.isEmpty()) {
                target.name = social.name;
            }
            all.remove(social);
            for (Map.Entry<String, Account> d : devices.entrySet()) {
                if (d.getValue() == social) {
                    d.setValue(target);
                }
            }
        }
        if (!str(b, "facebook_id").isEmpty()) {
            target.facebookId = str(b, "facebook_id");
        }
        if (!str(b, "google_id").isEmpty() || !str(b, "google_email").isEmpty()) {
            target.googleId = str(b, "google_id");
            target.googleEmail = str(b, "google_email");
        }
        signedIn(target, b);
        return obj("result", 1, "message", "Your account is linked to " + target.email + ".", "email", target.email,
                "phone_no", target.phone, "city", target.city, "township", target.township).toString();
    }

    /** deauthorized_device_link: account body + platform → {result, message}; the device (udid) is signed out. */
    String deauthorize(StandInServer.Call call) {
        Account a = find(call.body);
        String udid = str(call.body, "udid");
        if (a == null || udid.isEmpty()) {
            return obj("result", 0, "message", "This device is not signed in.").toString();
        }
        devices.remove(udid);
        return obj("result", 1, "message", "This device was deauthorized.").toString();
    }

    /** fb_invite_record_link: account body → {result, message}; counts the invite. */
    String inviteRecord(StandInServer.Call call) {
        Account a = find(call.body);
        if (a == null) {
            return obj("result", 0, "message", "Please log in.").toString();
        }
        a.invitesSent++;
        return obj("result", 1, "message", "Invite recorded.").toString();
    }

    /** invited_friend_list_link/<page>: account body → {result 1, message, total, lists[{idx, name, profile_thumb_url, date}]} or result 2. */
    String invitedFriends(StandInServer.Call call) {
        Account a = find(call.body);
        if (a == null) {
            return obj("result", 2, "message", "Please log in.", "total", 0, "lists", arr(new ArrayList<JsonElement>())).toString();
        }
        List<JsonObject> page = s.page(new ArrayList<>(a.invitees), call.page());
        if (page.isEmpty()) {
            return obj("result", 2, "message", a.invitees.isEmpty() ? "You have not invited any friends yet."
                    : "No more friends.", "total", a.invitees.size(), "lists", arr(page)).toString();
        }
        return obj("result", 1, "message", "", "total", a.invitees.size(), "lists", arr(page)).toString();
    }

    /** Makes and "sends" a code to a phone; the test reads it with verificationCodeFor(phone). */
    private String sendCode(String phone, int operator, Account a) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(code, obj("phone", phone, "operator", operator, "account", a == null ? 0 : a.id));
        codeByPhone.put(phone, code);
        return code;
    }

    /** verify_number_link: account body + {phone_number, operator, is_cut_bill} → {result, message}; a code goes to the phone by SMS. */
    String verifyNumber(StandInServer.Call call) {
        String phone = str(call.body, "phone_number");
        if (phone.replaceAll("\\D", "").length() < 8) {
            return obj("result", 0, "message", "Please enter a valid phone number.").toString();
        }
        sendCode(phone, (int) num(call.body, "operator", 0), find(call.body));
        return obj("result", 1, "message", "A verification code was sent to " + phone + ".").toString();
    }

    /** verify_confirm_link: account body + {code} → {result 1, operator, phone_number, message} for the code sent, else result 0. */
    String verifyConfirm(StandInServer.Call call) {
        JsonObject sent = codes.get(str(call.body, "code"));
        if (sent == null) {
            return obj("result", 0, "message", "Wrong verification code.").toString();
        }
        Account a = find(call.body);
        if (a == null) {
            for (Account x : all) {
                if (x.id == num(sent, "account", 0)) {
                    a = x;
                }
            }
        }
        String phone = str(sent, "phone");
        int operator = (int) num(sent, "operator", 0);
        codes.remove(str(call.body, "code"));
        if (a != null) {
            a.verifiedPhone = phone;
            a.operator = operator;
        }
        return obj("result", 1, "operator", operator, "phone_number", phone,
                "message", "Your phone number " + phone + " is verified.").toString();
    }

    /**
     * check_verify_link: account body + {code: the phone number, cross_sim 0/1} → cross_sim 0: result 1 with
     * {phone, operator} when that number is this account's verified one, 2 (confirm, with code) when a code is
     * pending for it, else 3; cross_sim 1: sends a new code (result 1 and a message).
     */
    String checkVerify(StandInServer.Call call) {
        String phone = str(call.body, "code");
        Account a = find(call.body);
        if (num(call.body, "cross_sim", 0) == 1) {
            if (phone.isEmpty()) {
                return obj("result", 0, "message", "No phone number.").toString();
            }
            sendCode(phone, a == null ? 0 : a.operator, a);
            return obj("result", 1, "message", "A verification code was sent to " + phone + ".").toString();
        }
        if (a != null && !phone.isEmpty() && phone.equals(a.verifiedPhone)) {
            return obj("result", 1, "message", "Your phone number is verified.", "phone", a.verifiedPhone,
                    "operator", a.operator, "code", "").toString();
        }
        if (codeByPhone.containsKey(phone) && codes.containsKey(codeByPhone.get(phone))) {
            return obj("result", 2, "message", "Send the verification code to " + phone + " again?", "phone", phone,
                    "operator", 0, "code", phone).toString();
        }
        return obj("result", 3, "message", "Not verified yet.").toString();
    }
}
