/*
 * Contract for one input source: pressed and released codes gathered since the last clear, a
 * raw-key poll where -1 means nothing, and lookups and edits of the binding between raw key
 * numbers and codes.
 */
package torrotia.com.darkmagic.io.input;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

public interface InputProvider {

    Collection<Input.InputCode> pollPressed();

    Collection<Input.InputCode> pollReleased();

    int pollRaw();

    void clear();

    Optional<String> getRawKeyName(int key);

    Optional<Input.InputCode> getInputCode(int key);

    Integer getRawKey(Input.InputCode code);

    void putMapping(Input.InputCode code, Integer rawKey);

    void resetMappings();

    Map<Input.InputCode, Integer> getMappings();

    Map<Input.InputCode, Integer> defaultMappings();

}
