/*
 * Splits a user-agent string into products, each a token plus an optional parenthesized detail,
 * and builds such a product back from a token and a list of detail values. parse scans the string
 * with one lazily compiled regex. Builder joins the Part values inside parentheses, using each
 * part's own separator. toString puts the two halves back together with one space between them.
 */
package com.xl.basic.web.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析用户代理使用的部分，用户代理的描述符分为两部分：基本（Basic) 描述和详细（Detail）描述
 *
 * [Mozilla/5.0 (Windows NT 10.0; Win64; x64)], 其中 basic 是 [Mozilla/5.0], detail 是 [(Windows NT 10.0; Win64; x64)]
 */
public class UserAgentPart {

  /**
   * Compiled on the first parse call and reused afterwards.
   */
  private static Pattern sPattern;

  private String basic, details;

  public UserAgentPart(String basic, String details) {
    this.basic = basic;
    this.details = details;
  }

  public String getBasic() {
    return basic;
  }

  public String getDetails() {
    return details;
  }

  @Override public String toString() {
    // Null or empty details give only the basic part; basic Mozilla/5.0 with details (X11) gives
    // Mozilla/5.0 (X11).
    return String.format("%s%s", basic, TextUtils.isEmpty(details) ? "" : " " + details);
  }

  public static List<UserAgentPart> parse(String ua) {
    if (TextUtils.isEmpty(ua)) {
      return Collections.emptyList();
    }
    if (sPattern == null) {
      // Group 1 is a run of non-space characters, and group 2 is an optional parenthesized block
      // right after one space. For Mozilla/5.0 (Windows NT 10.0; Win64; x64) Chrome/1 the matches
      // are Mozilla/5.0 with the block, then Chrome/1 with null details.
      sPattern = Pattern.compile("([^\\s]+)(?:\\s(\\([^)]*\\)))?");
    }
    Matcher matcher = sPattern.matcher(ua);
    ArrayList<UserAgentPart> result = new ArrayList<>();
    while (matcher.find()) {
      final String productInfo = matcher.group(1);
      final String details = matcher.group(2);
      result.add(new UserAgentPart(productInfo, details));
    }
    // Input with no match, such as only whitespace, yields the shared empty list instead of the
    // new ArrayList.
    return result.isEmpty() ? Collections.<UserAgentPart>emptyList() : result;
  }

  /**
   * A detail value plus the text written before the next non-empty value, if one follows.
   */
  public static class Part {
    public String value, separator;

    /**
     * @param value     有效值
     * @param separator 与下一个元素的分隔符
     */
    public Part(String value, String separator) {
      this.value = value;
      this.separator = separator;
    }

    @Override public String toString() {
      return value == null ? "" : value;
    }

    public boolean isEmpty() {
      return TextUtils.isEmpty(value);
    }
  }

  public static class Builder {
    private String productInfo;
    private List<Part> details = new ArrayList<>();

    public Builder() {}

    public Builder product(String productInfo) {
      this.productInfo = productInfo;
      return this;
    }

    public Builder product(String name, String version) {
      return product(name + "/" + version);
    }

    public Builder add(Part part) {
      this.details.add(part);
      return this;
    }

    public Builder addAll(List<Part> parts) {
      this.details.addAll(parts);
      return this;
    }

    public Builder add(String param) {
      return add(param, null);
    }

    public Builder add(String param, String separator) {
      return add(new Part(param, separator));
    }

    public UserAgentPart build() {
      StringBuilder builder = new StringBuilder(512);

      if (!details.isEmpty()) {
        builder.append("(");
        String detailSeparator = null;
        // count is for first valid value
        int count = 0;
        // Empty parts are skipped along with their separators. Before each later value goes the
        // previous kept part's separator and then a space, so the last separator is never written.
        // Parts (a, ;), (b, null), (c, ;) give (a; b c), and a list where every part is empty
        // gives ().
        for (int i = 0; i < details.size(); i++) {
          Part part = details.get(i);
          if (part.isEmpty()) {
            continue;
          }
          count++;
          if (!TextUtils.isEmpty(detailSeparator)) {
            builder.append(detailSeparator);
          }
          if (count > 1) {
            builder.append(" ");
          }
          detailSeparator = part.separator;
          builder.append(part.toString());
        }
        builder.append(")");
      }
      return new UserAgentPart(productInfo, builder.toString());
    }
  }
}
