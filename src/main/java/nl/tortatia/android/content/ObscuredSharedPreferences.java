/*
 * Wraps another SharedPreferences so that booleans, floats, ints, longs and strings are stored in
 * it as encrypted Base64 strings, while string sets, key checks and listeners pass straight
 * through to the wrapped instance. Writes go through the inner Editor: its put methods turn each
 * value into its string form and encrypt it before staging it on the wrapped editor. Reads fetch
 * the stored string, decrypt it and parse it back to the requested type. The same password derives
 * the cipher key for both encrypt and decrypt, and both use the device's ANDROID_ID as salt, so
 * stored values depend on the ANDROID_ID the device reports. A failed decryption clears every
 * entry in the wrapped preferences and returns null, which each getter handles in its own way.
 */
package nl.tortatia.android.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * This class provides a method of "obfuscating" any data you wish to persist to SharedPreferences.
 * <p>
 * Data is obscured using encryption; string sets are stored as-is.
 */
public class ObscuredSharedPreferences
implements SharedPreferences
{

    protected static final String UTF8 = "utf-8";
    /**
     * Password for key derivation in both encrypt and decrypt; changing it makes every stored
     * value undecryptable, and the first read after that clears the preferences.
     */
    private static final char[] SEKRIT = "SECRET_PLACEHOLDER".toCharArray();

    /**
     * The wrapped preferences that actually hold the data; under each key is Base64 ciphertext,
     * except for string sets.
     */
    protected SharedPreferences delegate;
    /**
     * Used only to reach the content resolver, which supplies ANDROID_ID on every encrypt and
     * decrypt.
     */
    protected Context context;

    public ObscuredSharedPreferences(Context context, SharedPreferences delegate)
    {
        this.delegate = delegate;
        this.context = context;
    }

	/* (non-Javadoc)
	 * @see android.content.SharedPreferences#edit()
	 */
    @Override
    public Editor edit()
    {
        // Each call returns a new Editor with its own wrapped editor, so changes are staged per
        // editor until apply or commit.
        return new Editor();
    }

    /* (non-Javadoc)
     * @see android.content.SharedPreferences#getAll()
     */
    @Override
    public Map<String,?> getAll()
    {
        // Entries can only be read one key at a time through the typed getters.
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see android.content.SharedPreferences#getBoolean(java.lang.String, boolean)
     */
    @Override
    public boolean getBoolean(String key, boolean defValue)
    {
        final String v = delegate.getString(key, null);
        // Boolean.parseBoolean gives false for null, so a value that fails to decrypt reads as
        // false, not defValue.
        return v != null? Boolean.parseBoolean(decrypt(v)) : defValue;
    }

    /* (non-Javadoc)
     * @see android.content.SharedPreferences#getFloat(java.lang.String, float)
     */
    @Override
    public float getFloat(String key, float defValue)
    {
        final String v = delegate.getString(key, null);
        // A value that fails to decrypt (decrypt then gives null) reads as defValue.
        final String d = v != null? decrypt(v) : null;
        return  d != null? Float.parseFloat(d) : defValue;
    }

    /* (non-Javadoc)
     * @see android.content.SharedPreferences#getInt(java.lang.String, int)
     */
    @Override
    public int getInt(String key, int defValue)
    {
        final String v = delegate.getString(key, null);
        // A value that fails to decrypt reads as defValue. A key written with a non-integer type
        // makes parseInt throw NumberFormatException.
        final String d = v != null? decrypt(v) : null;
        return  d != null? Integer.parseInt(d) : defValue;
    }

    /* (non-Javadoc)
     * @see android.content.SharedPreferences#getLong(java.lang.String, long)
     */
    @Override
    public long getLong(String key, long defValue)
    {
        // Example: putLong(k, 42L) stores encrypt("42"); here decrypt yields "42", and parseLong
        // gives 42.
        final String v = delegate.getString(key, null);
        final String d = v != null? decrypt(v) : null;
        return  d != null? Long.parseLong(d) : defValue;
    }

    /* (non-Javadoc)
     * @see android.content.SharedPreferences#getString(java.lang.String, java.lang.String)
     */
    @Override
    public String getString(String key, String defValue)
    {
        final String v = delegate.getString(key, null);
        // The decrypt result is returned as is, so a value that fails to decrypt gives null, not
        // defValue. A key written as putString(k, null) reads back as "", because encrypt treats
        // null as empty bytes.
        return  v != null? decrypt(v) : defValue;
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> values)
    {
        return delegate.getStringSet(key, values);
    }

    /* (non-Javadoc)
     * @see android.content.SharedPreferences#contains(java.lang.String)
     */
    @Override
    public boolean contains(String key)
    {
        // Checks the raw delegate, so this is true for a key whose value no longer decrypts, until
        // a failed read clears it.
        return delegate.contains(key);
    }

    /* (non-Javadoc)
     * @see android.content.SharedPreferences#registerOnSharedPreferenceChangeListener(android.content.SharedPreferences.OnSharedPreferenceChangeListener)
     */
    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
    {
        // The listener's SharedPreferences argument is the delegate, so values read from it inside
        // the callback are still ciphertext.
        delegate.registerOnSharedPreferenceChangeListener(listener);
    }

    /* (non-Javadoc)
     * @see android.content.SharedPreferences#unregisterOnSharedPreferenceChangeListener(android.content.SharedPreferences.OnSharedPreferenceChangeListener)
     */
    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
    {
        delegate.unregisterOnSharedPreferenceChangeListener(listener);
    }

    protected String encrypt(final String input)
    {
        try
        {
            // Null input is encrypted as an empty byte array, so null and "" store the same
            // ciphertext.
            byte[] bytes = input != null ? input.getBytes(StandardCharsets.UTF_8) : new byte[0];
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey key = factory.generateSecret(new PBEKeySpec(SEKRIT));
            Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            // The salt is the ANDROID_ID bytes and the iteration count is 20; decrypt must use the
            // same password, salt and count to recover the value.
            pbeCipher.init(Cipher.ENCRYPT_MODE, key, new PBEParameterSpec(Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID).getBytes(StandardCharsets.UTF_8), 20));
            // NO_WRAP keeps the Base64 on one line, and decrypt's DEFAULT decoding accepts it.
            return new String(Base64.encode(pbeCipher.doFinal(bytes), Base64.NO_WRAP), StandardCharsets.UTF_8);
        }
        catch(Exception e)
        {
            // Encryption failures surface as a RuntimeException from the Editor's put methods,
            // while decrypt swallows its failures.
            throw new RuntimeException(e);
        }
    }

    protected String decrypt(final String input)
    {
        try
        {
            // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is caught
            // below like a cipher failure, so it also clears the preferences.
            byte[] bytes = input != null ? Base64.decode(input, Base64.DEFAULT) : new byte[0];
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey key = factory.generateSecret(new PBEKeySpec(SEKRIT));
            Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            pbeCipher.init(Cipher.DECRYPT_MODE, key, new PBEParameterSpec(Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID).getBytes(StandardCharsets.UTF_8), 20));
            return new String(pbeCipher.doFinal(bytes), StandardCharsets.UTF_8);
        }
        catch(Exception e)
        {
            // Clear preferences to avoid using them later
            delegate.edit().clear().apply();
            // Null is the value the getters test in order to fall back.
            return null;
        }
    }

    public class Editor
    implements SharedPreferences.Editor
    {
        protected SharedPreferences.Editor delegate;

        public Editor()
        {
            // The outer class's delegate is needed here because this class's own delegate field
            // has the same name.
            this.delegate = ObscuredSharedPreferences.this.delegate.edit();
        }

        /* (non-Javadoc)
         * @see android.content.SharedPreferences.Editor#putBoolean(java.lang.String, boolean)
         */
        @Override
        public Editor putBoolean(String key, boolean value)
        {
            // Stored as the encrypted text "true" or "false", which getBoolean parses back.
            delegate.putString(key, encrypt(Boolean.toString(value)));
            return this;
        }

        /* (non-Javadoc)
         * @see android.content.SharedPreferences.Editor#putFloat(java.lang.String, float)
         */
        @Override
        public Editor putFloat(String key, float value)
        {
            // Float.toString output, e.g. "1.5" for 1.5f, parses back exactly through
            // Float.parseFloat in getFloat.
            delegate.putString(key, encrypt(Float.toString(value)));
            return this;
        }

        /* (non-Javadoc)
         * @see android.content.SharedPreferences.Editor#putInt(java.lang.String, int)
         */
        @Override
        public Editor putInt(String key, int value)
        {
            delegate.putString(key, encrypt(Integer.toString(value)));
            return this;
        }

        /* (non-Javadoc)
         * @see android.content.SharedPreferences.Editor#putLong(java.lang.String, long)
         */
        @Override
        public Editor putLong(String key, long value)
        {
            delegate.putString(key, encrypt(Long.toString(value)));
            return this;
        }

        /* (non-Javadoc)
         * @see android.content.SharedPreferences.Editor#putString(java.lang.String, java.lang.String)
         */
        @Override
        public Editor putString(String key, String value)
        {
            // Encryption happens when the value is put, so a null value stores an encrypted empty
            // string and keeps the key.
            delegate.putString(key, encrypt(value));
            return this;
        }

        @Override
        public SharedPreferences.Editor putStringSet(String key, Set<String> values)
        {
            delegate.putStringSet(key, values);
            return this;
        }

        /* (non-Javadoc)
         * @see android.content.SharedPreferences.Editor#apply()
         */
        @Override
        public void apply()
        {
            // apply writes asynchronously and returns nothing, while commit below writes
            // synchronously and reports success.
            delegate.apply();
        }

        /* (non-Javadoc)
         * @see android.content.SharedPreferences.Editor#clear()
         */
        @Override
        public Editor clear()
        {
            // When applied, this removes every key, including plain string sets.
            delegate.clear();
            return this;
        }

        /* (non-Javadoc)
         * @see android.content.SharedPreferences.Editor#commit()
         */
        @Override
        public boolean commit()
        {
            return delegate.commit();
        }

        /* (non-Javadoc)
         * @see android.content.SharedPreferences.Editor#remove(java.lang.String)
         */
        @Override
        public Editor remove(String s)
        {
            delegate.remove(s);
            return this;
		}

    }

}
