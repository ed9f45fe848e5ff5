package dalririo.common;

/** A map square: LAND carries ground robots, WATER only air robots. */
public class TerrainType extends CommonEnum {
    public static final TerrainType LAND = new TerrainType(0, "LAND", '.');
    public static final TerrainType WATER = new TerrainType(1, "WATER", '~');
    private static final TerrainType[] VALUES = { LAND, WATER };

    private final char mapSymbol;

    private TerrainType(int ordinal, String name, char mapSymbol) {
        super(ordinal, name);
        this.mapSymbol = mapSymbol;
    }

    protected CommonEnum[] values() {
        return VALUES;
    }

    public boolean isTraversableByGround() {
        // The identity compare holds for read-back terrain too, since readResolve returns the
        // shared constant.
        return this == LAND;
    }

    /** The terrain a map file writes as this character, or null. */
    public static TerrainType forMapSymbol(char symbol) {
        for (int i = 0; i < VALUES.length; i++)
            if (VALUES[i].mapSymbol == symbol)
                return VALUES[i];
        // Any other character gives null. GameFactory turns 'A' and 'B' into '.' before asking.
        return null;
    }
}
