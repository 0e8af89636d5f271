/*
 * Part of the stand-in server (see StandInServer): balance, top-ups and subscriptions. balance_check,
 * balance_fill (carrier billing), code_fill (scratch/credit codes), audio_promotion_subscription (promo codes),
 * audio_subscription (packages paid from the balance), wz_to_mykyat_tran_link (a MyKyat payment order),
 * telenor_bill_fill_link (the bill page), and the DTAC flow: check_3g, request_otp/<phone>,
 * submit_otp/<otp>/<txid> (or /noopt/<msisdn>), check_balance_dtac.
 * Billing stays in force: every top-up answers unpaid unless a test registered the code (addCode, addPromoCode)
 * or said the operator pays for that phone (setOperatorPays); the balance starts at 0 (setBalance to change it).
 */
package standin;

import static standin.StandInServer.num;
import static standin.StandInServer.obj;
import static standin.StandInServer.str;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Billing {

    private final StandInServer s;
    private final SecureRandom random = new SecureRandom();
    /** Credit code → amount; a used code is removed (and kept in usedCodes). */
    private final Map<String, Long> codes = new ConcurrentHashMap<>();
    private final Set<String> usedCodes = ConcurrentHashMap.newKeySet();
    /** Promotion code → subscription days. */
    private final Map<String, Integer> promoCodes = new ConcurrentHashMap<>();
    /** Phones whose operator confirms a charge (carrier billing, DTAC). */
    private final Set<String> operatorPays = ConcurrentHashMap.newKeySet();
    /** MyKyat payment orders made (t_id, amount, account id); none is paid here. */
    public final List<JsonObject> myKyatOrders = new CopyOnWriteArrayList<>();
    /** DTAC: txid → {phone, otp}; rec_id → {phone, amount, account id}. */
    private final Map<String, JsonObject> otps = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> charges = new ConcurrentHashMap<>();
    private final Map<String, String> otpByPhone = new ConcurrentHashMap<>();
    private int next = 1;

    Billing(StandInServer s) {
        this.s = s;
        s.register("balance_check", this::balanceCheck);
        s.register("balance_fill", this::balanceFill);
        s.register("code_fill", this::codeFill);
        s.register("audio_promotion_subscription", this::promotion);
        s.register("audio_subscription", this::subscription);
        s.register("wz_to_mykyat_tran_link", this::myKyat);
        s.register("telenor_bill_fill_link", call -> "<html><body><h3>Telenor bill payment</h3>"
                + "<p>The operator did not confirm the payment. No credit was added.</p></body></html>",
                "text/html; charset=utf-8");
        s.register("check_3g", this::check3g);
        s.register("request_otp", this::requestOtp);
        s.register("submit_otp", this::submitOtp);
        s.register("check_balance_dtac", this::checkBalanceDtac);
    }

    void reset() {
        codes.clear();
        usedCodes.clear();
        promoCodes.clear();
        operatorPays.clear();
        myKyatOrders.clear();
        otps.clear();
        charges.clear();
        otpByPhone.clear();
    }

    // Test controls.

    /** A credit (scratch) code worth this amount, valid once. */
    public void addCode(String code, long amount) {
        codes.put(code, amount);
    }

    /** A promotion code giving this many days of subscription, valid once per account. */
    public void addPromoCode(String code, int days) {
        promoCodes.put(code, days);
    }

    /** Whether the operator confirms charges to this phone (carrier top-up, DTAC charge). */
    public void setOperatorPays(String phone, boolean pays) {
        if (pays) {
            operatorPays.add(phone);
        } else {
            operatorPays.remove(phone);
        }
    }

    /** The OTP the server "sent by SMS" for the last DTAC request to this phone (null when none). */
    public String dtacOtpFor(String phone) {
        return otpByPhone.get(phone);
    }

    private static String noAccount() {
        return obj("result", 0, "message", "Please log in.").toString();
    }

    /** balance_check: account body → {result 1, balance (text)}. */
    String balanceCheck(StandInServer.Call call) {
        Accounts.Account a = s.accounts.find(call.body);
        if (a == null) {
            return noAccount();
        }
        return obj("result", 1, "balance", "" + a.balance, "message", "Your balance is " + a.balance + ".").toString();
    }

    /**
     * balance_fill: account body + {phone_no, amount, verify_status, operator} → result 1 (credit added) when the
     * number is the account's verified one and its operator pays; 2 unpaid; 0 not verified.
     */
    String balanceFill(StandInServer.Call call) {
        Accounts.Account a = s.accounts.find(call.body);
        if (a == null) {
            return noAccount();
        }
        String phone = str(call.body, "phone_no");
        long amount = num(call.body, "amount", 0);
        if (num(call.body, "verify_status", 0) != 1 || a.verifiedPhone.isEmpty() || !a.verifiedPhone.equals(phone)) {
            return obj("result", 0, "message", "Please verify your phone number first.").toString();
        }
        if (amount <= 0 || !operatorPays.contains(phone)) {
            return obj("result", 2, "message", "The operator did not confirm the charge. No credit was added.").toString();
        }
        a.balance += amount;
        return obj("result", 1, "message", amount + " credit was added. Your balance is " + a.balance + ".").toString();
    }

    /** code_fill: account body + {code, app} → result 1 (credit added), 2 used, 0 invalid. */
    String codeFill(StandInServer.Call call) {
        Accounts.Account a = s.accounts.find(call.body);
        if (a == null) {
            return noAccount();
        }
        String code = str(call.body, "code").trim();
        if (usedCodes.contains(code)) {
            return obj("result", 2, "message", "This code was already used.").toString();
        }
        Long amount = codes.remove(code);
        if (amount == null) {
            return obj("result", 0, "message", "Invalid code.").toString();
        }
        usedCodes.add(code);
        a.balance += amount;
        return obj("result", 1, "message", amount + " credit was added. Your balance is " + a.balance + ".").toString();
    }

    private static String extend(Accounts.Account a, int days) {
        LocalDate from = a.subscribed() ? LocalDate.parse(a.subscriptionExpire) : LocalDate.now();
        a.subscriptionExpire = from.plusDays(days).toString();
        return a.subscriptionExpire;
    }

    /** audio_promotion_subscription: account body + {promo_code} → {result 1, message, expire yyyy-MM-dd} or result 0. */
    String promotion(StandInServer.Call call) {
        Accounts.Account a = s.accounts.find(call.body);
        if (a == null) {
            return noAccount();
        }
        String code = str(call.body, "promo_code").trim();
        Integer days = promoCodes.get(code);
        if (days == null || usedCodes.contains(a.id + ":" + code)) {
            return obj("result", 0, "message", "Invalid promotion code.", "expire", "").toString();
        }
        usedCodes.add(a.id + ":" + code);
        return obj("result", 1, "message", "Promotion code accepted", "expire", extend(a, days)).toString();
    }

    /**
     * audio_subscription: account body + {package_type audpkg1 | audpkg2} → {result 1, message, expire} paid from
     * the balance (seed "packages"); 2 without enough balance (the app opens the top-up menu); 0 unknown package.
     */
    String subscription(StandInServer.Call call) {
        Accounts.Account a = s.accounts.find(call.body);
        if (a == null) {
            return noAccount();
        }
        JsonObject pkg = s.seed().getAsJsonObject("packages").getAsJsonObject(str(call.body, "package_type"));
        if (pkg == null) {
            return obj("result", 0, "message", "Unknown package.", "expire", "").toString();
        }
        long price = num(pkg, "price", 0);
        if (a.balance < price) {
            return obj("result", 2, "message", "Not enough balance. Please top up your account.", "expire", "").toString();
        }
        a.balance -= price;
        return obj("result", 1, "message", "You subscribed", "expire", extend(a, (int) num(pkg, "days", 30))).toString();
    }

    /** wz_to_mykyat_tran_link: account body + {amount, version_code} → {result 1, t_id, amount, message}: an unpaid order. */
    String myKyat(StandInServer.Call call) {
        Accounts.Account a = s.accounts.find(call.body);
        if (a == null) {
            return noAccount();
        }
        long amount = num(call.body, "amount", 0);
        if (amount <= 0) {
            return obj("result", 0, "message", "Please choose an amount.").toString();
        }
        String tId = "MK" + (1000 + next++);
        myKyatOrders.add(obj("t_id", tId, "amount", amount, "account", a.id));
        return obj("result", 1, "t_id", tId, "amount", amount, "message", "Pay with MyKyat to finish.").toString();
    }

    /**
     * check_3g: account body + {nonce} → {result 0, msisdn "", digest "", dtac_message, is_promotion 0}: this
     * machine is not on the DTAC network, so the app goes on with the phone number and OTP steps.
     */
    String check3g(StandInServer.Call call) {
        return obj("result", 0, "msisdn", "", "digest", "", "dtac_message", "Not connected through the DTAC network.",
                "is_promotion", 0).toString();
    }

    /** request_otp/<phone>: account body → {result 1, message, txid}; the OTP goes to the phone (dtacOtpFor). */
    String requestOtp(StandInServer.Call call) {
        String phone = call.segment(0);
        if (phone.replaceAll("\\D", "").length() < 8) {
            return obj("result", 0, "message", "Please enter a valid DTAC number.").toString();
        }
        String txid = "TX" + (1000 + next++);
        String otp = String.format("%04d", random.nextInt(10000));
        otps.put(txid, obj("phone", phone, "otp", otp));
        otpByPhone.put(phone, otp);
        return obj("result", 1, "message", "An OTP was sent to " + phone + ".", "txid", txid).toString();
    }

    /**
     * submit_otp/<otp>/<txid>: account body + {amount 1|2|3, verify_process, is_promotion}. The OTP sent for the
     * txid → result 1 (verify: the number is verified; top-up: the app then asks for the amount), a wrong one →
     * result 3. submit_otp/verifiedotp/<txid> (the amount chosen after a right OTP) → result 10 and a rec_id to
     * poll with check_balance_dtac. submit_otp/noopt/<msisdn> (after a 3G check that matched, which cannot happen
     * here): result 0.
     */
    String submitOtp(StandInServer.Call call) {
        String otp = call.segment(0);
        if (otp.equals("noopt")) {
            return obj("result", 0, "message", "Not connected through the DTAC network.").toString();
        }
        JsonObject sent = otps.get(call.segment(1));
        if (otp.equals("verifiedotp")) {
            if (sent == null || !sent.has("verified")) {
                return obj("result", 3, "message", "Please enter the OTP first.").toString();
            }
            Accounts.Account a = s.accounts.find(call.body);
            if (a == null) {
                return noAccount();
            }
            otps.remove(call.segment(1));
            JsonObject amounts = s.seed().getAsJsonObject("dtac_amounts");
            long amount = num(amounts, "" + num(call.body, "amount", 0), 0);
            String recId = "REC" + (1000 + next++);
            charges.put(recId, obj("phone", str(sent, "phone"), "amount", amount, "account", a.id));
            return obj("result", 10, "message", "Charging " + str(sent, "phone") + ", please wait.", "rec_id", recId,
                    "is_promotion", 0, "dtac_message", "").toString();
        }
        if (sent == null || !str(sent, "otp").equals(otp)) {
            return obj("result", 3, "message", "Wrong OTP.").toString();
        }
        if (num(call.body, "verify_process", 0) == 1) {
            otps.remove(call.segment(1));
            return obj("result", 1, "message", "Your DTAC number " + str(sent, "phone") + " is verified.",
                    "is_promotion", 0, "dtac_message", "").toString();
        }
        sent.addProperty("verified", true);
        return obj("result", 1, "message", "OTP accepted.", "is_promotion", 0,
                "dtac_message", "Choose an amount to charge to " + str(sent, "phone") + ".").toString();
    }

    /** check_balance_dtac: account body + {rec_id} → result 1 (credit added) when the operator pays, else 2 unpaid. */
    String checkBalanceDtac(StandInServer.Call call) {
        JsonObject charge = charges.remove(str(call.body, "rec_id"));
        if (charge == null) {
            return obj("result", 3, "message", "Unknown charge.").toString();
        }
        Accounts.Account a = null;
        for (Accounts.Account x : s.accounts.all) {
            if (x.id == num(charge, "account", 0)) {
                a = x;
            }
        }
        if (a == null || !operatorPays.contains(str(charge, "phone"))) {
            return obj("result", 2, "message", "DTAC did not confirm the charge. No credit was added.").toString();
        }
        a.balance += num(charge, "amount", 0);
        return obj("result", 1, "message", num(charge, "amount", 0) + " credit was added. Your balance is "
                + a.balance + ".").toString();
    }
}
