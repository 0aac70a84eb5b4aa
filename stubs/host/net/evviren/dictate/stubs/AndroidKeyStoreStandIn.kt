// Stand-in for the device's Android Keystore, which Robolectric lacks: an in-memory JCA provider
// named "AndroidKeyStore" (KeyStore + AES KeyGenerator taking KeyGenParameterSpec) whose keys come
// from the JDK's own provider, so MasterKey and EncryptedSharedPreferences run as written.
package net.evviren.dictate.stubs

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreException
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

class AndroidKeyStoreStandIn : Provider(NAME, "1.0", "In-memory stand-in for the Android Keystore") {

    private class Entry(val key: SecretKey, val created: Date = Date())

    /**
     * Keys live only in this map, so they vanish with the process, unlike the device's Android
     * Keystore, which keeps them across restarts.
     */
    private val secretKeys = ConcurrentHashMap<String, Entry>()

    init {
        putService(object : Service(this, "KeyStore", NAME, Store::class.java.name, null, null) {
            override fun newInstance(constructorParameter: Any?): Any = Store()
        })
        putService(object : Service(this, "KeyGenerator", "AES", Generator::class.java.name, null, null) {
            override fun newInstance(constructorParameter: Any?): Any = Generator()
        })
    }

    /** Secret keys by alias; nothing is written anywhere. */
    private inner class Store : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) {
            require(stream == null) { "AndroidKeyStore loads from no stream" }
        }
        override fun engineStore(stream: OutputStream?, password: CharArray?) =
            throw UnsupportedOperationException("AndroidKeyStore can't be stored")
        override fun engineGetKey(alias: String, password: CharArray?): Key? = secretKeys[alias]?.key
        override fun engineGetCreationDate(alias: String): Date? = secretKeys[alias]?.created
        override fun engineContainsAlias(alias: String) = secretKeys.containsKey(alias)
        override fun engineIsKeyEntry(alias: String) = secretKeys.containsKey(alias)
        override fun engineDeleteEntry(alias: String) { secretKeys.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(secretKeys.keys.toList())
        override fun engineSize() = secretKeys.size
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            secretKeys[alias] = Entry(key as? SecretKey ?: throw KeyStoreException("only secret keys are kept"))
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw KeyStoreException("encoded keys are not accepted")
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
            throw KeyStoreException("certificates are not kept")
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineIsCertificateEntry(alias: String) = false
    }

    /** Generates an AES key with the JDK's provider and keeps it under the spec's alias. */
    private inner class Generator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null

        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            spec = params as? KeyGenParameterSpec
                ?: throw java.security.InvalidAlgorithmParameterException("KeyGenParameterSpec required")
        }
        override fun engineInit(random: SecureRandom?) =
            throw UnsupportedOperationException("KeyGenParameterSpec required")
        override fun engineInit(keysize: Int, random: SecureRandom?) =
            throw UnsupportedOperationException("KeyGenParameterSpec required")
        override fun engineGenerateKey(): SecretKey {
            val spec = checkNotNull(spec) { "not initialized" }
            // The key comes from SunJCE, so its material can be read and the spec's purposes,
            // block modes and paddings are not enforced. In Android Keystore, getEncoded gives
            // null and any use outside the spec fails.
            val key = KeyGenerator.getInstance("AES", "SunJCE")
                .apply { init(if (spec.keySize > 0) spec.keySize else 256) }
                .generateKey()
            secretKeys[spec.keystoreAlias] = Entry(key)
            return key
        }
    }

    companion object {
        const val NAME = "AndroidKeyStore"

        /** Registers the stand-in unless this class loader's one is already there. */
        fun install() {
            val current = Security.getProvider(NAME)
            if (current?.javaClass == AndroidKeyStoreStandIn::class.java) return
            if (current != null) Security.removeProvider(NAME)
            Security.addProvider(AndroidKeyStoreStandIn())
        }
    }
}
