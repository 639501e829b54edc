package com.landetia.grib2;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Decodes the PNG image that GRIB2 data representation template 5.41 keeps in section 7.
 */
public class PNGDecoder {

    private final InputStream in;
    private BufferedImage image;

    public PNGDecoder(InputStream in) {
        this.in = in;
    }

    public BufferedImage decodeImage() throws IOException {
        image = ImageIO.read(in);
        if (image == null) {
            throw new IOException("not a PNG image");
        }
        return image;
    }

    /** True when the decoded image has 16 bits per sample. */
    public boolean is16bit() {
        return image.getColorModel().getComponentSize(0) == 16;
    }

    /** The first band's samples of the decoded image, indexed [x][y]. */
    public int[][] get16bitData() {
        Raster r = image.getData();
        int[][] data = new int[r.getWidth()][r.getHeight()];
        for (int x = 0; x < data.length; x++) {
            for (int y = 0; y < data[x].length; y++) {
                data[x][y] = r.getSample(x, y, 0);
            }
        }
        return data;
    }
}
