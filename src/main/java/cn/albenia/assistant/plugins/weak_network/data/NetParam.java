/*
 * Turns one shaping profile JSON, holding an "up" and a "down" object, into 22 doubles: 11 per
 * direction covering rate, delay, loss, corruption and reorder settings. The constructor reads
 * each value through two getDouble helpers that fall back to 0 rather than throwing. The values
 * are then exposed through plain getters and setters and a toString. Only a missing direction
 * object stops construction.
 */
package cn.albenia.assistant.plugins.weak_network.data;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class NetParam {
    /**
     * Fields from here to reorder_gap_up come from the "up" object.
     */
    private double rate_up;
    private double delay_up;
    private double delay_Jitter_up;
    private double delay_Correlation_up;
    private double loss_up;
    private double loss_Correlation_up;
    private double corruption_up;
    private double corruption_Correlation_up;
    private double reorder_up;
    private double reorder_correlation_up;
    private double reorder_gap_up;
    /**
     * Fields from here to the end come from the "down" object, with the same keys as the up side.
     */
    private double rate_down;
    private double delay_down;
    private double delay_Jitter_down;
    private double delay_Correlation_down;
    private double loss_down;
    private double loss_Correlation_down;
    private double corruption_down;
    private double corruption_Correlation_down;
    private double reorder_down;
    private double reorder_correlation_down;
    private double reorder_gap_down;

    /**
     * jsonObject must not be null. getDouble swallows its own failures, so this catch fires only
     * when "down" or "up" is absent. In that case the stack trace is printed and the whole JSON is
     * logged before a RuntimeException is thrown. WeakNet lets that RuntimeException pass through
     * its own JSONException handlers.
     */
    public NetParam(JSONObject jsonObject) {
        try {
            // "down" is fetched first, so a profile missing both objects fails here before "up" is
            // looked at.
            JSONObject down = jsonObject.getJSONObject("down");
            JSONObject up = jsonObject.getJSONObject("up");

            // Only rate sits directly in the direction object; every other value is nested one
            // level deeper under a group. For up =
            // {"rate":"100","delay":{"delay":"50","jitter":"5"}}, rate_up becomes 100.0, delay_up
            // 50.0 and delay_Jitter_up 5.0. delay_Correlation_up and all loss, corruption and
            // reorder values stay 0.
            rate_up = getDouble(up,"rate");
            delay_up = getDouble(up,"delay","delay");
            delay_Jitter_up = getDouble(up,"delay","jitter");
            delay_Correlation_up = getDouble(up,"delay","correlation");
            loss_up = getDouble(up,"loss","percentage");
            loss_Correlation_up = getDouble(up,"loss","correlation");
            corruption_up = getDouble(up,"corruption","percentage");
            corruption_Correlation_up = getDouble(up,"corruption","correlation");
            reorder_up = getDouble(up,"reorder","percentage");
            reorder_correlation_up = getDouble(up,"reorder","correlation");
            reorder_gap_up = getDouble(up,"reorder","gap");
            rate_down = getDouble(down,"rate");
            delay_down = getDouble(down,"delay","delay");
            delay_Jitter_down = getDouble(down,"delay","jitter");
            delay_Correlation_down = getDouble(down,"delay","correlation");
            loss_down = getDouble(down,"loss","percentage");
            loss_Correlation_down = getDouble(down,"loss","correlation");
            corruption_down = getDouble(down,"corruption","percentage");
            corruption_Correlation_down = getDouble(down,"corruption","correlation");
            reorder_down = getDouble(down,"reorder","percentage");
            reorder_correlation_down = getDouble(down,"reorder","correlation");
            reorder_gap_down = getDouble(down,"reorder","gap");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("danji",jsonObject.toString());
            throw new RuntimeException("fdf");
        }
    }

    /**
     * Two-level lookup: the group object first, then the key inside it. A null object or a missing
     * group gives 0. A 0 result therefore cannot be told apart from an explicit zero.
     */
    private double getDouble(JSONObject jsonObject, String group, String key) {
        double result = 0;
        if(jsonObject != null){
            try {
                // Reassigns the parameter to the nested group so the one-level overload can read
                // the key from it.
                jsonObject = jsonObject.getJSONObject(group);
                result = getDouble(jsonObject,key);
            } catch (JSONException e) {
                Log.e("danji","error1");
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads the value with getString, which coerces a JSON number to text, then parses it. Both 50
     * and "50" give 50.0. A missing key or a non-numeric text such as "fast" is caught by the
     * broad catch, and the result stays 0.
     */
    private double getDouble(JSONObject jsonObject, String key) {
        double result = 0;
        if(jsonObject != null){
            try {
                result = Double.parseDouble(jsonObject.getString(key));
            } catch (Exception e) {
                Log.e("danji","error");
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Getters and setters only read and write fields. A setter changes this object, not the
     * JSONObject it was parsed from.
     */
    public double getRate_up() {
        return rate_up;
    }

    public void setRate_up(double rate_up) {
        this.rate_up = rate_up;
    }

    public double getDelay_up() {
        return delay_up;
    }

    public void setDelay_up(double delay_up) {
        this.delay_up = delay_up;
    }

    public double getDelay_Jitter_up() {
        return delay_Jitter_up;
    }

    public void setDelay_Jitter_up(double delay_Jitter_up) {
        this.delay_Jitter_up = delay_Jitter_up;
    }

    public double getDelay_Correlation_up() {
        return delay_Correlation_up;
    }

    public void setDelay_Correlation_up(double delay_Correlation_up) {
        this.delay_Correlation_up = delay_Correlation_up;
    }

    public double getLoss_up() {
        return loss_up;
    }

    public void setLoss_up(double loss_up) {
        this.loss_up = loss_up;
    }

    public double getLoss_Correlation_up() {
        return loss_Correlation_up;
    }

    public void setLoss_Correlation_up(double loss_Correlation_up) {
        this.loss_Correlation_up = loss_Correlation_up;
    }

    public double getCorruption_up() {
        return corruption_up;
    }

    public void setCorruption_up(double corruption_up) {
        this.corruption_up = corruption_up;
    }

    public double getCorruption_Correlation_up() {
        return corruption_Correlation_up;
    }

    public void setCorruption_Correlation_up(double corruption_Correlation_up) {
        this.corruption_Correlation_up = corruption_Correlation_up;
    }

    public double getReorder_up() {
        return reorder_up;
    }

    public void setReorder_up(double reorder_up) {
        this.reorder_up = reorder_up;
    }

    public double getReorder_correlation_up() {
        return reorder_correlation_up;
    }

    public void setReorder_correlation_up(double reorder_correlation_up) {
        this.reorder_correlation_up = reorder_correlation_up;
    }

    public double getReorder_gap_up() {
        return reorder_gap_up;
    }

    public void setReorder_gap_up(double reorder_gap_up) {
        this.reorder_gap_up = reorder_gap_up;
    }

    public double getRate_down() {
        return rate_down;
    }

    public void setRate_down(double rate_down) {
        this.rate_down = rate_down;
    }

    public double getDelay_down() {
        return delay_down;
    }

    public void setDelay_down(double delay_down) {
        this.delay_down = delay_down;
    }

    public double getDelay_Jitter_down() {
        return delay_Jitter_down;
    }

    public void setDelay_Jitter_down(double delay_Jitter_down) {
        this.delay_Jitter_down = delay_Jitter_down;
    }

    public double getDelay_Correlation_down() {
        return delay_Correlation_down;
    }

    public void setDelay_Correlation_down(double delay_Correlation_down) {
        this.delay_Correlation_down = delay_Correlation_down;
    }

    public double getLoss_down() {
        return loss_down;
    }

    public void setLoss_down(double loss_down) {
        this.loss_down = loss_down;
    }

    public double getLoss_Correlation_down() {
        return loss_Correlation_down;
    }

    public void setLoss_Correlation_down(double loss_Correlation_down) {
        this.loss_Correlation_down = loss_Correlation_down;
    }

    public double getCorruption_down() {
        return corruption_down;
    }

    public void setCorruption_down(double corruption_down) {
        this.corruption_down = corruption_down;
    }

    public double getCorruption_Correlation_down() {
        return corruption_Correlation_down;
    }

    public void setCorruption_Correlation_down(double corruption_Correlation_down) {
        this.corruption_Correlation_down = corruption_Correlation_down;
    }

    public double getReorder_down() {
        return reorder_down;
    }

    public void setReorder_down(double reorder_down) {
        this.reorder_down = reorder_down;
    }

    public double getReorder_correlation_down() {
        return reorder_correlation_down;
    }

    public void setReorder_correlation_down(double reorder_correlation_down) {
        this.reorder_correlation_down = reorder_correlation_down;
    }

    public double getReorder_gap_down() {
        return reorder_gap_down;
    }

    public void setReorder_gap_down(double reorder_gap_down) {
        this.reorder_gap_down = reorder_gap_down;
    }

    /**
     * Lists all 22 values, up side first and then down, in the same order as the fields.
     */
    @Override
    public String toString() {
        return "NetParam{" +
                "rate_up=" + rate_up +
                ", delay_up=" + delay_up +
                ", delay_Jitter_up=" + delay_Jitter_up +
                ", delay_Correlation_up=" + delay_Correlation_up +
                ", loss_up=" + loss_up +
                ", loss_Correlation_up=" + loss_Correlation_up +
                ", corruption_up=" + corruption_up +
                ", corruption_Correlation_up=" + corruption_Correlation_up +
                ", reorder_up=" + reorder_up +
                ", reorder_correlation_up=" + reorder_correlation_up +
                ", reorder_gap_up=" + reorder_gap_up +
                ", rate_down=" + rate_down +
                ", delay_down=" + delay_down +
                ", delay_Jitter_down=" + delay_Jitter_down +
                ", delay_Correlation_down=" + delay_Correlation_down +
                ", loss_down=" + loss_down +
                ", loss_Correlation_down=" + loss_Correlation_down +
                ", corruption_down=" + corruption_down +
                ", corruption_Correlation_down=" + corruption_Correlation_down +
                ", reorder_down=" + reorder_down +
                ", reorder_correlation_down=" + reorder_correlation_down +
                ", reorder_gap_down=" + reorder_gap_down +
                '}';
    }
}
