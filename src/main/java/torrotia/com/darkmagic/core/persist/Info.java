/*
 * The per-object record that the persistence service stores and serializes: either a dead marker,
 * or a saved position and life level.
 */
package torrotia.com.darkmagic.core.persist;

import torrotia.com.darkmagic.core.geometry.Point2;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Null fields are left out of the JSON, such as the position of a dead marker; the two primitive
 * fields always appear.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class Info {

    public boolean dead;
    public Point2 position;
    public long life;

    private Info() {}

    static Info dead() {
        Info i = new Info();
        i.dead = true;
        return i;
    }

    static Info info(Persistable persistable) {
        Info i = new Info();
        i.position = persistable.getPosition();
        i.life = persistable.getLife().getLevel();
        return i;
    }
}
