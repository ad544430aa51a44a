/*
 * Plain holder for one subscription record; the setters fill it, and only the SKU, the expiry time
 * and the active flag can be read back.
 */
package app.billing;

public class SubscriptionInfo {
    String orderId;
    String token;
    String productName;
    String sku;
    int quantity;
    /**
     * Stored exactly as given; no unit conversion or validation happens here.
     */
    long expiryTime;
    boolean active;
    boolean autoRenew;
    int level;
    public String getSku() {
        return sku;
    }
    public long getExpiryTime() {
        return expiryTime;
    }

    /**
     * The adapter shows a row as the current plan only when this is true and getSku equals that
     * row's product ID.
     */
    public boolean isActive() {
        return active;
    }

    public void setAutoRenew(boolean autoRenew) {
        this.autoRenew = autoRenew;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
