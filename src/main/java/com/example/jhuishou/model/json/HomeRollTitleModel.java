/*
 * Payload of getHomeRollTitle: a list of title strings, null when absent.
 */
package com.example.jhuishou.model.json;

import java.util.List;

public class HomeRollTitleModel {
    private List<String> roll_titles;

    public List<String> getRoll_titles() {
        return roll_titles;
    }
}
