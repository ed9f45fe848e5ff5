/*
 * Holds the game grid and art loader that each animation receives through setAnimationContext, and
 * compares as a value over both.
 */
package dalririo.gui.model;

/**
    A GameGrid and ArtLoader.
*/
public class AnimationContext
{
    public AnimationContext(GameGrid grid, ArtLoader art)
    {
        _grid = grid;
        _art = art;
    }
    
    public GameGrid getGrid()
    {
        return _grid;
    }
    
    public ArtLoader getArtLoader()
    {
        return _art;
    }
    
    /**
     * Two contexts are equal only when both their grids and their art loaders are equal by those
     * classes' own equals.
     */
    public boolean equals(Object obj)
    {
        if ( obj == null )
            return false;
        if ( ! (obj instanceof AnimationContext) )
            return false;
        
        AnimationContext that = (AnimationContext)obj;

        // Compare grid        
        if ( ! that._grid.equals(this._grid) )
            return false;
            
        // Compare art
        if ( ! that._art.equals(this._art) )
            return false;
        
        return true;
    }
    
    /**
     * XORs the same two hashes that equals compares, so equal contexts hash alike.
     */
    public int hashCode()
    {
        return (_grid.hashCode() ^ _art.hashCode());
    }
    
    private GameGrid    _grid;
    private ArtLoader   _art;
}
