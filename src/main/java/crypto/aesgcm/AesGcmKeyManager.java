/*
 * Manages AES-GCM keys in the Tink key-manager style. The primitive factory turns a stored
 * AesGcmKey into an AesGcmCipher built from its raw key bytes. The key factory parses and checks
 * key formats and creates new random keys, and parseKey and validateKey handle serialized keys.
 * Keys are symmetric, carry version 0, and are identified by the Tink AesGcmKey type URL.
 */
package crypto.aesgcm;

import com.google.crypto.tink.proto.KeyData;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;

import keys.AesGcmPrimitive;
import keys.KeyTypeManager;

import proto.AesGcmKey;
import proto.AesGcmKeyFormat;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;

import subtle.AesGcmCipher;
import subtle.Randomness;
import subtle.Validators;

public final class AesGcmKeyManager extends KeyTypeManager<AesGcmKey> {
    public AesGcmKeyManager() {
        super(
            AesGcmKey.class,
            new KeyTypeManager.PrimitiveFactory<AesGcmPrimitive, AesGcmKey>(
                AesGcmPrimitive.class) {
                @Override
                public AesGcmPrimitive create(AesGcmKey key)
                    throws InvalidAlgorithmParameterException {
                    return new AesGcmCipher(key.getKeyValue().toByteArray());
                }
            }
        );
    }

    @Override
    public KeyTypeManager.KeyFactory<AesGcmKeyFormat, AesGcmKey> keyFactory() {
        return new KeyTypeManager.KeyFactory<AesGcmKeyFormat, AesGcmKey>(
            AesGcmKeyFormat.class) {
            @Override
            public AesGcmKeyFormat parseKeyFormat(ByteString byteString) {
                return AesGcmKeyFormat.parseFrom(
                    byteString, ExtensionRegistryLite.getEmptyRegistry());
            }

            @Override
            public void validateKeyFormat(AesGcmKeyFormat format) throws InvalidAlgorithmParameterException {
                // The key size is the only field of the format that this factory reads.
                Validators.validateKeySize(format.getKeySize());
            }

            @Override
            public AesGcmKey createKey(AesGcmKeyFormat format) {
                GeneratedMessageLite.Builder keyBuilder = AesGcmKey.newBuilder();
                // The key is that many fresh random bytes, so a format asking for 32 bytes yields
                // a 32-byte key value.
                ByteString keyValue = ByteString.copyFrom(Randomness.randomBytes(format.getKeySize()));
                // copyOnWrite gives the builder a private copy of its instance before each setter,
                // so a message already built from this builder is not changed.
                keyBuilder.copyOnWrite();
                AesGcmKey.setKeyValue((AesGcmKey) keyBuilder.instance, keyValue);
                keyBuilder.copyOnWrite();
                AesGcmKey.setVersion((AesGcmKey) keyBuilder.instance, 0);
                return (AesGcmKey) keyBuilder.build();
            }
        };
    }

    @Override
    public KeyData.KeyMaterialType keyMaterialType() {
        return KeyData.KeyMaterialType.SYMMETRIC;
    }

    @Override
    public AesGcmKey parseKey(ByteString byteString) {
        // With an empty extension registry, protobuf extensions in the bytes are not parsed as
        // extensions.
        return AesGcmKey.parseFrom(byteString, ExtensionRegistryLite.getEmptyRegistry());
    }

    @Override
    public void validateKey(AesGcmKey key) throws GeneralSecurityException {
        // Rejects a key whose version is not 0, or whose stored byte length fails the same size
        // check used for formats.
        Validators.validateVersion(key.getVersion(), 0);
        Validators.validateKeySize(key.getKeyValue().size());
    }

    @Override
    public String getKeyType() {
        return "type.googleapis.com/google.crypto.tink.AesGcmKey";
    }
}
