// Stand-in for Firebase Authentication's AuthCredential: a provider's token, turned into a user with a stable uid.
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AuthCredential {
    private final String provider;
    private final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    public String getProvider() {
        return provider;
    }

    /** The same account gets the same uid: a JWT (Google ID token) by its subject, any other token by itself. */
    FirebaseUser toUser() {
        String subject = token;
        String email = null, name = null, picture = null;
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length == 3) {
            try {
                JSONObject claims = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
                subject = claims.optString("sub", token);
                email = claims.optString("email", null);
                name = claims.optString("name", null);
                picture = claims.optString("picture", null);
            } catch (Exception e) {
                // not a JWT: the token itself names the account
            }
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((provider + ":" + subject).getBytes(StandardCharsets.UTF_8));
            String uid = String.format("%064x", new BigInteger(1, hash)).substring(0, 28);
            return new FirebaseUser(uid, email, name, picture == null ? null : Uri.parse(picture));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
