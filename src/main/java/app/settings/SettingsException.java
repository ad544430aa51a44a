package app.settings;

/**
 * Checked exception for settings errors that carries only a message.
 */
public class SettingsException extends Exception{
    public SettingsException(String msg){
        super(msg);
    }
}
