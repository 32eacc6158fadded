/*
 * Maps URLs to navigation target ids, first by exact key and then by the first key, in insertion
 * order, that occurs anywhere in the URL.
 */
package com.torlavia.newpartybuild.utils;

import com.torlavia.newpartybuild.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class UrlMatcher {

  private LinkedHashMap<String, Integer> map;

  public UrlMatcher() {
    map = new LinkedHashMap<>();
    map.put("http://www.xuexi.cn", R.id.goto_xuexi);
    map.put("http://www.xuexi.cn/", R.id.goto_xuexi);
    map.put("https://www.xuexi.cn", R.id.goto_xuexi);
    map.put("https://www.xuexi.cn/", R.id.goto_xuexi);
    map.put("app/home/showPartyPreach", R.id.goto_platform);
    map.put("app/partyPreach/showMoreAdviceList", R.id.goto_platform);
    map.put("/app/wxFriend", R.id.goto_wxFriend);
    map.put("/app/wxCircleOfFriends", R.id.goto_wxCircleOfFriends);
    map.put("/app/partyUser/showAbout", R.id.goto_about);

  }

  public void add(String url, Integer id) {
    // An existing key keeps its first id; a later add for the same url is ignored.
    if(!map.containsKey(url)) {
      map.put(url, id);
    }
  }

  public int match(String url) {

    if(map.containsKey(url)) {
      return map.get(url);
    }

    int id = R.id.goto_nomatch;
    for(Map.Entry<String, Integer> entry : map.entrySet()) {
      if(url.contains(entry.getKey())) {
        id = entry.getValue();
        break;
      }
    }
    return id;
  }


}
