package it.geosolutions.concurrent;

import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.lang.ref.WeakReference;
import java.math.BigInteger;

import javax.media.jai.CachedTile;
import javax.media.jai.PlanarImage;
import javax.media.jai.remote.SerializableRenderedImage;

/**
 * Implementation of the JAI interface for cacheable Rasters represented by an instance of this class.
 * 
 */
public final class CachedTileImpl implements CachedTile {
    /**
     * This number represents the memory overhead of a cached tile.
     */
    private static final long CACHED_TILE_OVERHEAD = 288;

    /** The cached {@link Raster}. */
    final Raster tile;

    /** The owner of this cached tile. */
    final WeakReference owner;

    /** The tile column. */
    final int tileX;

    /**
     * The tile row.
     */
    final int tileY;

    /** An object to store cache metrics about this tile. */
    final Object tileCacheMetric;

    /** The tile time stamp, which is the last time this tile was updated. */
    private long timeStamp;

    /** The key for this cached tile. */
    final Object key;

    /** The hash code associated to the containing {@link RenderedImage}. */
    private final Object imageKey;

    /** The memory occupied by this tile plus the overhead due to the controlled cache. */
    final long tileSize;

    /** It is set to the action performed on this tile. */
    private ConcurrentTileCache.Actions action;

    /**
     * Constructor for {@link CachedTileImpl}.
     * 
     * @param owner The owner of this cached tile.
     * @param tileX The tile column.
     * @param tileY The tile row.
     * @param tile the cached {@link Raster}.
     * @param tileCacheMetric an object to store cache metrics about this tile.
     */
    public CachedTileImpl(final RenderedImage owner, final int tileX, final int tileY, final Raster tile,
            final Object tileCacheMetric) {
        // weak reference to the owner
        this.owner = new WeakReference(owner);

        // set tile
        this.tile = tile;

        // tile coordinates
        this.tileX = tileX;
        // The owner is held through a WeakReference, so caching a tile doesn't keep its image
        // reachable.
        this.tileY = tileY;

        // store metric
        this.tileCacheMetric = tileCacheMetric;

        // key for this cached tile
        this.key = hashKey(owner, tileX, tileY);

        // key for the owner image
        this.imageKey = hashKey(owner);

        // the size of the tile
        final DataBuffer db = tile.getDataBuffer();
        // Size is bytes per element times elements per bank times banks, plus a fixed overhead.
        // Example: a 256x256 single-bank TYPE_BYTE tile gives 1 * 65536 * 1 + 288 = 65824.
        // Dividing by 8L keeps the arithmetic in long, so large tiles don't overflow int.
        this.tileSize = (DataBuffer.getDataTypeSize(db.getDataType()) / 8L) * db.getSize() * db.getNumBanks()
                + CACHED_TILE_OVERHEAD;

        // time
        updateTileTimeStamp();
    }

    /**
     * Returns a unique key for this {@link CachedTile}
     */
    public Object getKey() {
        return key;
    }

    /**
     * Returns a unique key for the image owning this {@link CachedTile}
     */
    public Object getImageKey() {
        return imageKey;
    }

    /**
     * Compute a unique hash code for this tile by combining the hash code of the owning and its coordinates.
     * <p>
     * This function creates a 64-bit hash code, with the upper half represented by the hash code is the owner while
     * the lower half represents the respective tile/tile coordinates.
     * 
     * @param owner
     *            the {@link RenderedImage} owning this tile.
     * @param tileX
     *            the tile x coordinates (column index).
     * @param tileY
     *            the tile y coordinates (row index).
     * @return a hash code which uniquely identifies this tile given the owner and its coordinates.
     */
    public static Object hashKey(final RenderedImage owner, final int tileX, final int tileY) {
        // linear tile index
        final long idx = tileY * ((long) owner.getNumXTiles()) + tileX;
        // get the lower 32 bits
        final long idx_lower = idx & 0xFFFFFFFFL;
        // get the upper hash bits
        final long idx_upper = ((long) owner.hashCode()) << 32;

        // The upper 32 bits are the owner's hash code and the lower 32 bits are the linear tile
        // index, truncated to 32 bits. Example: hash 5, 10 tiles per row, tile (3,2) gives index
        // 23 and key 5*2^32 + 23 = 21474836503. Keys from different owners differ only when their
        // hash codes differ.
        return Long.valueOf(idx_upper | idx_lower);
    }

    /**
     * Compute a unique key for the owning image, using its image ID when available and its hash code otherwise.
     * 
     * @param owner
     *            the {@link RenderedImage} owning this tile.
     * 
     * @return a key which identifies the owner.
     */
    public static Object hashKey(final RenderedImage owner) {
        // Only PlanarImage and SerializableRenderedImage owners supply an image ID. Any other
        // owner falls back to its hash code.
        BigInteger imageID = null;
        if (owner instanceof PlanarImage) {
            imageID = (BigInteger) ((PlanarImage) owner).getImageID();
        } else if (owner instanceof SerializableRenderedImage) {
            imageID = (BigInteger) ((SerializableRenderedImage) owner).getImageID();
        }
        if (imageID != null) {
            // Rebuilding from the bytes gives a new BigInteger equal in value. The key therefore
            // compares by value and doesn't share the ID object.
            final byte[] buf = imageID.toByteArray();
            return new BigInteger(buf);
        }

        // This key is an Integer while ID-based keys are BigInteger, so the two kinds never
        // compare equal.
        return Integer.valueOf(owner.hashCode());

    }

    /**
     * Returns the cached Raster.
     */
    @Override
    public Raster getTile() {
        return tile;
    }

    /**
     * Returns a reference to RenderedImage that owns the cached tile.
     */
    @Override
    public RenderedImage getOwner() {
        // Returns null once the owning image has been garbage-collected.
        return (RenderedImage) owner.get();
    }

    /**
     * Returns the time at which the tile was last updated.
     */
    @Override
    public long getTileTimeStamp() {
        // Wall-clock milliseconds from System.currentTimeMillis. It is set at construction and on
        // every updateTileTimeStamp call.
        return timeStamp;
    }

    /**
     * Gets an opaque reference to stored metric object of the tile.
     */
    @Override
    public Object getTileCacheMetric() {
        return tileCacheMetric;
    }

    /**
     * Returns the size of this Cached Tile.
     */
    @Override
    public long getTileSize() {
        return tileSize;
    }

    /**
     * Provides the action performed on the tile.
     * 
     * @return the value of the action set for this tile
     */
    @Override
    public int getAction() {

        // setAction must have been called first. The field starts null, so calling this earlier
        // throws NullPointerException.
        return action.valueAction();

    }

    /**
     * Sets the action performed on the tile.
     * 
     * @param action the proper action for this tile
     */
    public void setAction(ConcurrentTileCache.Actions action) {
        this.action = action;
    }

    /**
     * Triggers an update of the timestamp of this {@link CachedTile}, which involves associating a the system's
     * current time to this tile.
     */
    public void updateTileTimeStamp() {
        // set time
        timeStamp = System.currentTimeMillis();
    }
}
