/*
 * Builds a CachedTileImpl for tile (1, 0) of a 512 x 256 gray image cut into 256 x 256 tiles. It
 * checks the tile's keys, size, held references and action number.
 */
package it.geosolutions.concurrent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;

import javax.media.jai.TiledImage;

import org.junit.jupiter.api.Test;

class CachedTileImplTest {

    /** A 256x256 byte tile of a two-tile-wide image, cached with its keys, size and action. */
    @Test
    void tileOfAnImageIsCached() {
        TiledImage img = new TiledImage(new BufferedImage(512, 256, BufferedImage.TYPE_BYTE_GRAY), 256, 256);
        Raster r = img.getTile(1, 0);
        Object metric = new Object();
        CachedTileImpl t = new CachedTileImpl(img, 1, 0, r, metric);
        // The owner's hashCode fills the high 32 bits and the low bits hold 1 for tile (1, 0).
        assertEquals(((long) img.hashCode() << 32) | 1L, t.getKey());
        assertEquals(img.getImageID(), t.getImageKey());
        // At one byte per gray pixel, 256 * 256 = 65536 bytes, and the size adds 288 more.
        assertEquals(65536 + 288, t.getTileSize());
        assertSame(img, t.getOwner());
        assertSame(r, t.getTile());
        assertSame(metric, t.getTileCacheMetric());
        t.setAction(ConcurrentTileCache.Actions.UPDATE);
        // getAction gives the number of the last action set, which is 1 for UPDATE.
        assertEquals(1, t.getAction());
        // hashKey boxes the given object's hashCode; the subclass here reports the raster's hash.
        assertEquals(Integer.valueOf(r.hashCode()), CachedTileImpl.hashKey(new BufferedImage(1, 1, 1) {
            @Override
            public int hashCode() {
                return r.hashCode();
            }
        }));
    }
}
