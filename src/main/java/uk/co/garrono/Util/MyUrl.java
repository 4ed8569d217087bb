/*
 * Web addresses the app refers to, declared in a single statement as public static strings. None
 * are final, so any class can reassign one at run time and every later reader sees the new value.
 * Shop is the only https entry, and stadiumPlans and disabledFacelity hold the same address.
 */
package uk.co.garrono.Util;

public class MyUrl {
    public static String
            Shop = "https://shop.club.example/",
            Legal = "vendor.example/app-assets/legal/privacypolicy.html",
            Media_watch = "http://www.club.example/news/club-media-watch/",
            SpursTv = "http://m.club.example/club-tv/",
            Hospitality = "http://m.club.example/hospitality/premium-packages/",
            TravelNews = "http://m.club.example/matchday-travel/latest-news/",
            TeamProfile = "http://m.club.example/first-team-profiles",
            MatchCenter = "http://m.club.example/matches/",
            MatchesTV = "http://m.club.example/matches/club-on-tv/",
            stadiumSeating = "http://m.club.example/tickets/stadium-seating",
            directions = "http://m.club.example/the-stadium/directions",
            stadiumTours = "http://m.club.example/stadium-tours/stadium-experience/",
            stadiumPlans = "http://m.club.example/the-stadium/disabled-facilities",
            historys = "http://m.club.example/history/honours/",
            saftylane = "http://m.club.example/the-stadium/safety-at-the-lane",
            disabledFacelity = "http://m.club.example/the-stadium/disabled-facilities";

}
