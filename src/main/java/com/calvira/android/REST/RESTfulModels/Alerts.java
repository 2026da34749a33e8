/*
 * Jackson model of per-category alert counts read from the upper-case JSON keys REPOSTED, REPLIED,
 * MENTION, LIKE and FOLLOWER. Each setter stores its count and also adds it to the total field,
 * while getTotal computes its result from the five stored counts.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Alerts {

    /**
     * Running sum fed by the five setters; each setter call adds its argument again.
     */
    private int total;

    /**
     * The explicit names bind the exact upper-case keys, so the JSON casing must match.
     */
    @JsonProperty("REPOSTED")
    int REPOSTED;
    @JsonProperty("REPLIED")
    int REPLIED;
    @JsonProperty("MENTION")
    int MENTION;
    @JsonProperty("LIKE")
    int LIKE;
    @JsonProperty("FOLLOWER")
    int FOLLOWER;

    public Alerts() {

    }

    public int getREPOSTED() {
        return REPOSTED;
    }

    /**
     * Adds the incoming count to total first, then stores it; the other four setters follow the
     * same pattern.
     */
    public void setREPOSTED(int REPOSTED) {
        this.total += REPOSTED;
        this.REPOSTED = REPOSTED;

    }

    public int getREPLIED() {
        return REPLIED;
    }

    public void setREPLIED(int REPLIED) {
        this.total += REPLIED;
        this.REPLIED = REPLIED;

    }

    public int getMENTION() {
        return MENTION;
    }

    public void setMENTION(int MENTION) {
        this.total += MENTION;
        this.MENTION = MENTION;

    }

    public int getLIKE() {
        return LIKE;
    }

    public void setLIKE(int LIKE) {
        this.total += LIKE;
        this.LIKE = LIKE;

    }

    public int getFOLLOWER() {
        return FOLLOWER;
    }

    public void setFOLLOWER(int FOLLOWER) {
        this.total += FOLLOWER;
        this.FOLLOWER = FOLLOWER;

    }

    /**
     * Recomputed from the five fields on each call, e.g. LIKE 2, FOLLOWER 1, MENTION 0, REPLIED 3
     * and REPOSTED 0 give 6.
     */
    public int getTotal() {
        return getLIKE() + getFOLLOWER() + getMENTION() + getREPLIED() + getREPOSTED();
    }
}
