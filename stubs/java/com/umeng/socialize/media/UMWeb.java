// Stand-in for Umeng Share's media.UMWeb (Umeng share is not served by any registry), with the
// obfuscated setter names the code calls: b = setTitle, a(UMImage) = setThumb, a(String) = setDescription.
package com.umeng.socialize.media;

public class UMWeb {
    private final String url;
    private String title;
    private UMImage thumb;
    private String description;

    public UMWeb(String url) {
        this.url = url;
    }

    public void b(String title) {
        this.title = title;
    }

    public void a(UMImage thumb) {
        this.thumb = thumb;
    }

    public void a(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return title + " " + url + " " + description + " " + thumb;
    }
}
