/*
 * A message that holds one EncodedPayload. It is assembled through a mutable Builder and
 * serialized by passing itself to ProtoEncoderDoNotUse.encode.
 */
package proto;

import com.google.firebase.messaging.ProtoEncoderDoNotUse;

import h7.d_2;

public final class EncodedMessage {
    /**
     * A builder with nothing set gives a shared default whose payload is null.
     */
    private static final EncodedMessage DEFAULT_INSTANCE =
            EncodedMessage.newBuilder().build();
    private final EncodedPayload payload;

    EncodedMessage(EncodedPayload payload) {
        this.payload = payload;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @d_2(tag = 1)
    public EncodedPayload getPayload() {
        return payload;
    }

    public byte[] toByteArray() {
        return ProtoEncoderDoNotUse.encode(this);
    }

    public static final class Builder {
        /**
         * Stays null until payload() is called, so build() may pass null into the message.
         */
        private EncodedPayload payload = null;

        Builder() {}

        public EncodedMessage build() {
            return new EncodedMessage(payload);
        }

        public Builder payload(EncodedPayload payload) {
            this.payload = payload;
            // Returns the same builder so calls can be chained before build().
            return this;
        }
    }
}
