/*
 * Expands a string into every pinyin spelling it could have, either as initials or as full
 * syllables, joined by commas. Both public methods first build a marker string with one
 * space-terminated segment per character, where a polyphonic character's readings are separated by
 * commas. splitToTokenMaps turns each segment into a set of distinct readings, and combineTokens
 * forms the ordered product of those sets. The output size is the product of the reading counts,
 * e.g. ten characters with two readings each give 1024 spellings.
 */
package com.zalvafen.echo.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class PinyinConverter {

    /**
     * 将字符串转换成首字母拼音
     */
    public static String toPinyinHeads(String string) {
        StringBuilder pybHeadSb = new StringBuilder();
        char[] charsText = string.toCharArray();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE); //小写
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE); //无声调

        for (int i = 0; i < charsText.length; i++) {
            // 判断是否为汉字字符
            if (charsText[i] > 128) {
                try {
                    String[] result = PinyinHelper.toHanyuPinyinStringArray(charsText[i], format);
                    if (result != null) {
                        for (int j = 0; j < result.length; j++) {
                            // Each reading contributes only its first letter, so 长 with readings
                            // chang and zhang yields c,z.
                            pybHeadSb.append(result[j].charAt(0));
                            if (j != result.length - 1) {
                                pybHeadSb.append(",");
                            }
                        }
                    }

                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pybHeadSb.append(charsText[i]);
            }
            pybHeadSb.append(" ");
        }
        // 转换结果拼接成首字母组合,多音字前字母逗号隔开
        return combineTokens(splitToTokenMaps(pybHeadSb.toString()));
    }

    /**
     * 将字符串转换成全拼
     */
    public static String toPinyinFull(String string) {
        StringBuilder pybHeadSb = new StringBuilder();
        char[] charsText = string.toCharArray();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE); //小写
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE); //无声调

        for (int i = 0; i < charsText.length; i++) {
            // 判断是否为汉字字符
            if (charsText[i] > 128) {
                try {
                    String[] result = PinyinHelper.toHanyuPinyinStringArray(charsText[i], format);
                    if (result != null) {
                        for (int j = 0; j < result.length; j++) {
                            // The ~ after each full syllable stays in the output, so 长长 gives
                            // spellings such as chang~zhang~.
                            pybHeadSb.append(result[j]).append("~");
                            if (j != result.length - 1) {
                                pybHeadSb.append(",");
                            }
                        }
                    }

                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pybHeadSb.append(charsText[i]);
            }
            pybHeadSb.append(" ");
        }
        // 转换结果拼接成全拼组合,多音字逗号隔开
        return combineTokens(splitToTokenMaps(pybHeadSb.toString()));
    }

    /**
     * Splitting on spaces gives one segment per source character, and splitting each segment on
     * commas yields its readings. The map keeps each reading once, so readings that are equal
     * after tone removal collapse into one. The values count repeats, but combineTokens reads only
     * the keys.
     */
    private static List<Map<String, Integer>> splitToTokenMaps(String pybTokens) {
        List<Map<String, Integer>> tokenMaps = new ArrayList<Map<String, Integer>>();
        // 按空格(多分词是由空格分割)
        String[] tokens = pybTokens.split(" ");
        for (String token : tokens) {
            Map<String, Integer> tokenMap = new Hashtable<String, Integer>();
            // 按逗号分割(多音字是由逗号分开的)
            String[] subTokens = token.split(",");
            for (String subToken : subTokens) {
                Integer integer = tokenMap.get(subToken);
                if (integer == null) {
                    tokenMap.put(subToken, new Integer(1));
                } else {
                    tokenMap.remove(subToken);
                    tokenMap.put(subToken, integer + 1);
                }
            }
            tokenMaps.add(tokenMap);
        }
        return tokenMaps;
    }

    /**
     * Keeps the prefixes built so far in foreToken and, for each segment, forms every prefix plus
     * reading; both maps are fresh Hashtables, so clearing never touches tokenMaps. An empty
     * segment map, as from a literal comma, leaves foreToken unchanged, so "a,b" gives ab. Result
     * order follows Hashtable iteration.
     */
    private static String combineTokens(List<Map<String, Integer>> tokenMaps) {
        Map<String, Integer> foreToken = null;
        Map<String, Integer> backToken = null;
        for (int i = 0; i < tokenMaps.size(); i++) {
            backToken = new Hashtable<String, Integer>();
            if (foreToken != null) {
                for (String fore : foreToken.keySet()) {
                    for (String back : tokenMaps.get(i).keySet()) {
                        backToken.put(fore + back, 1);
                    }
                }
                if (backToken != null && backToken.size() > 0) {
                    foreToken.clear();
                }

            } else {
                for (String backStr : tokenMaps.get(i).keySet()) {
                    backToken.put(backStr, 1);
                }
            }
            if (backToken != null && backToken.size() > 0) {
                foreToken = backToken;
            }
        }
        //写入结果到字符串，并用逗号隔开
        String result = "";
        if (foreToken != null) {
            for (String key : foreToken.keySet())
                result += key + ",";
        }
        if (result.length() > 0) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }
}
