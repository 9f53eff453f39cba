/*
 * Static lists of drawer entries in the "title>url" form that MainActivity parses: the main list
 * when publishing is on, and a one-entry review list otherwise.
 */
package com.drarivio.webview;

public class MenuApp {


    public static String[] menu_utama = {
            "Anime 1>http://anime-menu.example/2018/07/1_94.html",
            "Anime 2>http://anime-menu.example/2018/07/2_71.html",
            "Anime 3>http://anime-menu.example/2018/07/3_3.html",
            "Anime 4>http://anime-menu.example/2018/07/blog-post.html",
            "Anime 2>http://anime-menu.example/2018/07/5.html"
    };

    public static String[] menu_review = {
            "Welcome>http://anime-menu.example/2018/07/home_86.html"
    };

}
