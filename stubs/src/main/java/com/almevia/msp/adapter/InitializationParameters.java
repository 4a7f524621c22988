// Stand-in for the MSP SDK's initialization parameters (the MSP SDK cannot be had here). Java, so that both
// isDoNotSell() and isDoNotSell reach the same getter.
package com.almevia.msp.adapter;

import java.util.Map;

public class InitializationParameters {
    private final Map<String, Object> parameters;
    private final String mesHostUrl;
    private final boolean userConsent;
    private final boolean doNotSell;
    private final boolean ageRestrictedUser;

    public InitializationParameters(Map<String, Object> parameters, String mesHostUrl, boolean userConsent,
                                    boolean doNotSell, boolean ageRestrictedUser) {
        this.parameters = parameters;
        this.mesHostUrl = mesHostUrl;
        this.userConsent = userConsent;
        this.doNotSell = doNotSell;
        this.ageRestrictedUser = ageRestrictedUser;
    }

    public Map<String, Object> getParameters() { return parameters; }

    public String getMesHostUrl() { return mesHostUrl; }

    public boolean hasUserConsent() { return userConsent; }

    public boolean isDoNotSell() { return doNotSell; }

    public boolean isAgeRestrictedUser() { return ageRestrictedUser; }
}
