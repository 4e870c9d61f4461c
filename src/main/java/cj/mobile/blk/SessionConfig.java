package cj.mobile.blk;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes its settings from the SettingsManager singleton. isMatchingSession returns true only when
 * instanceSessionId equals the string form of an id in its list.
 */
public class SessionConfig extends BaseSessionConfig {

    @Override
    public boolean isMatchingSession() {
        ConfigManager.getInstance();
        List<Integer> listConfig = new ArrayList<>();
        for (Integer id : listConfig) {
            if (instanceSessionId.equals(String.valueOf(id))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public SessionSettings getSettings() {
        return SettingsManager.getInstance().getSettings();
    }
}
