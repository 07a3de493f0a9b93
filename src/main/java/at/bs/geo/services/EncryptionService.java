package at.bs.geo.services;

/**
 * Holds the key handed to the question contexts. The question data is stored in plain text, so
 * nothing is decoded.
 */
public class EncryptionService {
    private String mKey;

    public EncryptionService(String key) {
        // The key is only stored; nothing in this class reads it.
        this.mKey = key;
    }
}
