// Stand-in for Google Play services' com.google.android.gms.plus.model.people.Person (not the
// library itself). Gender: 0 male, 1 female, 2 other. A person without a photo has no image.
package com.google.android.gms.plus.model.people;

/**
 * A plain class that holds the values given to its constructor, whereas in Google Play services
 * Person is an interface.
 */
public class Person {

    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final String id;
    private final String displayName;
    private final int gender;
    private final String birthday;
    private final Image image;

    public Person(String id, String displayName, int gender, String birthday, String imageUrl) {
        this.id = id;
        this.displayName = displayName;
        this.gender = gender;
        this.birthday = birthday;
        this.image = imageUrl == null ? null : new Image(imageUrl);
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public Image getImage() {
        return image;
    }
}
