package level;

/** Something with a level that can be reset (LevelLogger's log threshold). */
public interface LevelSource {
    int getLevel();

    void reset();
}
