// Stand-in for Culqi's token service (POST {Config.url_base_secure}/tokens with the public key): a
// billing service that can't be had here. It checks the card as Culqi would, answers a token or
// Culqi's error shape, and keeps the tokens it issued for /payments/register_card.
package com.services.barralibre.stubs.backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.time.YearMonth;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Checks a token request in this order: bearer key, JSON fields, Luhn and brand, CVV length,
 * month, expiry, email. It answers an {HTTP status, JSON body} pair. Issued tokens live only in
 * this object's in-memory map, so they are gone when the process ends. A token is removed on its
 * first use even when that use finds it expired.
 */
class CulqiTokens {

    private static final long TOKEN_LIFE_MS = 5 * 60 * 1000;
    private final Map<String, JSONObject> tokens = new HashMap<>();

    /** Answers {HTTP status, JSON body} for POST /v2/tokens. */
    Object[] create(String auth, String body) throws JSONException {
        if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).trim().isEmpty()) {
            return error(401, "invalid_request_error", "Llave pública ausente o inválida.", "No se pudo validar la tarjeta, intenta de nuevo más tarde.");
        }
        JSONObject in;
        String number, cvv, email;
        int month, year;
        try {
            in = new JSONObject(body);
            number = in.getString("card_number").replaceAll("[\\s-]", "");
            cvv = in.getString("cvv");
            month = in.getInt("expiration_month");
            year = in.getInt("expiration_year");
            email = in.getString("email");
        } catch (JSONException e) {
            return error(400, "invalid_request_error", "Datos incompletos: " + e.getMessage(), "Los datos de la tarjeta están incompletos.");
        }
        if (year < 100) year += 2000;
        String brand = number.matches("\\d{12,19}") && luhn(number) ? brand(number) : null;
        if (brand == null) return error(400, "card_error", "Número de tarjeta inválido.", "El número de tarjeta no es válido.");
        if (!cvv.matches(brand.equals("Amex") ? "\\d{4}" : "\\d{3}")) {
            return error(400, "card_error", "CVV inválido.", "El código de seguridad (CVV) no es válido.");
        }
        if (month < 1 || month > 12) return error(400, "card_error", "Mes de vencimiento inválido.", "La fecha de vencimiento no es válida.");
        if (YearMonth.of(year, month).isBefore(YearMonth.now())) return error(400, "card_error", "Tarjeta vencida.", "La tarjeta está vencida.");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error(400, "invalid_request_error", "Email inválido.", "El correo electrónico no es válido.");

        String id = "tkn_test_" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        String last4 = number.substring(number.length() - 4);
        JSONObject token = new JSONObject().put("object", "token").put("id", id).put("type", "card")
                .put("email", email).put("creation_date", System.currentTimeMillis())
                .put("card_number", number.substring(0, 6) + "*".repeat(number.length() - 10) + last4)
                .put("last_four", last4).put("active", true)
                .put("iin", new JSONObject().put("object", "iin").put("bin", number.substring(0, 6)).put("card_brand", brand));
        tokens.put(id, token);
        return new Object[]{201, token};
    }

    /** Spends a token issued here (single use, 5 minutes like Culqi's); null when there is none. */
    JSONObject use(String id) {
        JSONObject token = tokens.remove(id);
        if (token == null || System.currentTimeMillis() - token.optLong("creation_date") > TOKEN_LIFE_MS) return null;
        return token;
    }

    private static String brand(String n) {
        int two = Integer.parseInt(n.substring(0, 2)), four = Integer.parseInt(n.substring(0, 4));
        if (n.startsWith("4")) return "Visa";
        if (two == 34 || two == 37) return "Amex";
        if (two == 36 || two == 38 || (four >= 3000 && four <= 3059)) return "Diners";
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) return "MasterCard";
        return null;
    }

    private static boolean luhn(String n) {
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    private static Object[] error(int status, String type, String merchant, String user) throws JSONException {
        return new Object[]{status, new JSONObject().put("object", "error").put("type", type)
                .put("merchant_message", merchant).put("user_message", user)};
    }
}
