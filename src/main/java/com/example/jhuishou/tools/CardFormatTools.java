/*
 * Turns free-form card input into lists of card strings and reshapes text inside an EditText. The
 * two format methods split pasted text into cards, cut overlong tokens at the configured lengths
 * and cap the result at MAX_CARDS through limit. parseMax converts the length settings to ints,
 * while capLines and replaceText are package-private helpers for editing input.
 */
package com.example.jhuishou.tools;

import android.text.TextUtils;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class CardFormatTools {

    //批量最多100张
    public static final int MAX_CARDS = 100;

    /**
     * 卡号或卡密批量格式化：按换行/空白分成每张一条(不限长度时一行一张)，超过max长度的按max拆开，去掉空项，最多100条
     */
    public static List<String> formatSingleFormSubmit(String text, String max) {
        int maxLen = parseMax(max);
        List<String> result = new ArrayList<>();
        // With a limit any whitespace separates cards; without one only line breaks do, so spaces
        // inside a line stay in the card. Empty input gives one empty token, dropped below.
        // Example with max "4": "abcdefghij kl" gives abcd, efgh, ij, kl.
        for (String token : text.trim().split(maxLen > 0 ? "\\s+" : "\\s*[\\r\\n]\\s*")) {
            while (maxLen > 0 && token.length() > maxLen) {
                result.add(token.substring(0, maxLen));
                token = token.substring(maxLen);
            }
            if (!token.isEmpty()) {
                result.add(token);
            }
        }
        return limit(result);
    }

    /**
     * 卡号+卡密批量格式化：每行一张，格式为“卡号 卡密”；
     * 一行只有一段且长于卡号长度时，在卡号长度处拆成卡号和卡密；去掉空行，最多100条
     */
    public static List<String> formatMulFormSubmit(String text, String noMax, String passMax) {
        int noLen = parseMax(noMax);
        int passLen = parseMax(passMax);
        List<String> result = new ArrayList<>();
        for (String line : text.split("[\\r\\n]+")) {
            String[] tokens = line.trim().split("\\s+");
            if (tokens[0].isEmpty()) {
                continue;
            }
            if (tokens.length > 1) {
                // Two or more tokens are kept as typed, rejoined with single spaces, and none past
                // the second is dropped.
                result.add(TextUtils.join(" ", tokens));
                continue;
            }
            String token = tokens[0];
            //多张连在一起时按卡号+卡密长度拆开
            while (noLen > 0 && passLen > 0 && token.length() > noLen + passLen) {
                // Example with noLen 4 and passLen 3: "1234abc5678def9" yields "1234 abc" and
                // "5678 def", and the leftover "9" is added alone below.
                result.add(token.substring(0, noLen) + " " + token.substring(noLen, noLen + passLen));
                token = token.substring(noLen + passLen);
            }
            if (noLen > 0 && token.length() > noLen) {
                result.add(token.substring(0, noLen) + " " + token.substring(noLen));
            } else {
                result.add(token);
            }
        }
        return limit(result);
    }

    private static List<String> limit(List<String> list) {
        if (list.size() > MAX_CARDS) {
            // Copied so the caller gets its own list rather than a view over the longer one.
            return new ArrayList<>(list.subList(0, MAX_CARDS));
        }
        return list;
    }

    //长度配置，空或无效为不限制(0)
    static int parseMax(String max) {
        if (TextUtils.isEmpty(max)) {
            return 0;
        }
        try {
            // Negative numbers pass through, and every caller shown treats only values above 0 as
            // a limit.
            return Integer.parseInt(max.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    //只保留前100行
    static String capLines(String text) {
        int lines = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                lines++;
                if (lines == MAX_CARDS) {
                    // Cuts just before the 100th newline, so at most 100 lines remain with no
                    // trailing newline; text with fewer newlines comes back unchanged.
                    return text.substring(0, i);
                }
            }
        }
        return text;
    }

    /**
     * 输入框内容替换为格式化后的内容，光标保持在原来的字符后面。
     * 用setText而不是修改Editable，这样插入的空格/换行不会被DigitsKeyListener过滤掉
     */
    static void replaceText(EditText editText, String text, String formatted) {
        int cursor = editText.getSelectionEnd();
        if (cursor < 0 || cursor > text.length()) {
            cursor = text.length();
        }
        int i = 0;
        int j = 0;
        // Walks formatted alongside text, advancing i only on matching characters so inserted
        // separators are stepped over. Example: text "1234567" with the cursor after '6' and
        // formatted "1234 567" ends at j = 7, just after '6'.
        while (i < cursor && j < formatted.length()) {
            if (formatted.charAt(j) == text.charAt(i)) {
                i++;
            }
            j++;
        }
        if (cursor == text.length()) {
            // A cursor at the end stays at the end, past any separator appended there.
            j = formatted.length();
        }
        editText.setText(formatted);
        editText.setSelection(Math.min(j, formatted.length()));
    }
}
