package uk.co.garrono.Bean;

/**
 * One item of the latest-news feed.
 */
public class HomeMenuData {
    private String id, guid, title, link, pubDate, description, content, thumbnail;

    public HomeMenuData(String id, String guid, String title, String link, String pubDate,
                        String description, String content, String thumbnail) {
        this.id = id;
        this.guid = guid;
        this.title = title;
        this.link = link;
        this.pubDate = pubDate;
        this.description = description;
        this.content = content;
        this.thumbnail = thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getContent() {
        return content;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
