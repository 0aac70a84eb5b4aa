// Stand-in for a Google account and Google's token service: the one test account that the
// sign-in stand-in (StubCredentialProvider) and the Play services authorization stand-in answer
// for, and that the dictation server replacement accepts. ID tokens are HS256 JWTs signed with
// [SECRET]; server auth codes are signed the same way.
package net.evviren.dictate.stubs

import java.util.Base64
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

object StubAccount {
    const val EMAIL = "tester@example.com"
    const val NAME = "Test User"
    const val PICTURE = "http://localhost:18080/avatar.png"
    const val SUBJECT = "100000000000000000001"
    const val ISSUER = "https://accounts.google.com"
    /** Google ID tokens expire an hour after they are issued. */
    const val TOKEN_LIFETIME_S = 3600L
    private const val SECRET = "stub-account-signing-secret"

    /** A fresh ID token for the test account, issued now. */
    fun idToken(): String {
        val now = System.currentTimeMillis() / 1000
        val header = JSONObject().put("alg", "HS256").put("typ", "JWT")
        val claims = JSONObject()
            .put("iss", ISSUER).put("sub", SUBJECT).put("email", EMAIL)
            .put("name", NAME).put("picture", PICTURE)
            .put("iat", now).put("exp", now + TOKEN_LIFETIME_S)
        return sign(encode(header.toString()) + "." + encode(claims.toString()))
    }

    /** The token's email when it is a well-signed, unexpired token of this issuer; else null. */
    fun verifyIdToken(token: String): String? {
        val claims = verified(token) ?: return null
        if (claims.optString("iss") != ISSUER) return null
        if (claims.optLong("exp") <= System.currentTimeMillis() / 1000) return null
        return claims.optString("email").ifBlank { null }
    }

    /** A one-off server auth code granting [scope] (space-separated scopes) for the test account. */
    fun serverAuthCode(scope: String): String {
        val claims = JSONObject().put("sub", SUBJECT).put("scope", scope)
            .put("iat", System.currentTimeMillis() / 1000)
        return sign("4/" + encode(claims.toString()))
    }

    /** True for a well-signed code of this account that grants the Drive file scope. */
    fun verifyServerAuthCode(code: String): Boolean {
        val claims = verified(code) ?: return false
        return claims.optString("sub") == SUBJECT &&
            DRIVE_FILE_SCOPE in claims.optString("scope").split(' ')
    }

    private const val DRIVE_FILE_SCOPE = "https://www.googleapis.com/auth/drive.file"

    private fun sign(body: String): String = body + "." + mac(body)

    /** The decoded payload (the part before the signature's last dot-part) of a well-signed value. */
    private fun verified(value: String): JSONObject? {
        val cut = value.lastIndexOf('.')
        if (cut <= 0) return null
        val body = value.substring(0, cut)
        val expected = mac(body).toByteArray()
        if (!MessageDigest.isEqual(expected, value.substring(cut + 1).toByteArray())) return null
        val payload = body.substringAfterLast('.').removePrefix("4/")
        return try {
            JSONObject(String(Base64.getUrlDecoder().decode(payload), Charsets.UTF_8))
        } catch (e: Exception) {
            null
        }
    }

    private fun mac(body: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(SECRET.toByteArray(), "HmacSHA256"))
        return B64.encodeToString(mac.doFinal(body.toByteArray()))
    }

    private fun encode(json: String): String = B64.encodeToString(json.toByteArray())

    private val B64 = Base64.getUrlEncoder().withoutPadding()
}
