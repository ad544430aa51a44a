/*
 * Holds seven block switches for keys (home, back, volume up, volume down, power, headset hook and
 * recent) as a serializable class that Firebase can map.
 */
package net.pelvoza.enterprisedevicekiosklockdown.pojo;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

/**
 * When Firebase maps a snapshot into this class, stored keys with no matching property are
 * ignored.
 */
@IgnoreExtraProperties
public class HardwareKeys implements Serializable {
    /**
     * Every switch starts false, and Firebase sets only the properties present in the data, so a
     * missing key leaves that key unblocked. Example: data holding only blockBack true yields
     * blockBack true and the other six false.
     */
    public boolean blockHome=false;
    public boolean blockBack=false;
    public boolean blockVolumeUp=false;
    public boolean blockVolumeDown=false;
    public boolean blockPower=false;
    public boolean blockHeadsetHook=false;
    public boolean blockRecent=false;

    public boolean isBlockBack() {
        return blockBack;
    }

    public boolean isBlockHeadsetHook() {
        return blockHeadsetHook;
    }

    public boolean isBlockHome() {
        return blockHome;
    }

    public boolean isBlockPower() {
        return blockPower;
    }

    public boolean isBlockRecent() {
        return blockRecent;
    }

    public boolean isBlockVolumeDown() {
        return blockVolumeDown;
    }

    public boolean isBlockVolumeUp() {
        return blockVolumeUp;
    }

    public void setBlockBack(boolean blockBack) {
        this.blockBack = blockBack;
    }

    public void setBlockHeadsetHook(boolean blockHeadsetHook) {
        this.blockHeadsetHook = blockHeadsetHook;
    }

    public void setBlockHome(boolean blockHome) {
        this.blockHome = blockHome;
    }

    public void setBlockPower(boolean blockPower) {
        this.blockPower = blockPower;
    }

    public void setBlockRecent(boolean blockRecent) {
        this.blockRecent = blockRecent;
    }

    public void setBlockVolumeDown(boolean blockVolumeDown) {
        this.blockVolumeDown = blockVolumeDown;
    }

    public void setBlockVolumeUp(boolean blockVolumeUp) {
        this.blockVolumeUp = blockVolumeUp;
    }
}
