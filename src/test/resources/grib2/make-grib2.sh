#!/usr/bin/env bash
# Remakes the GRIB2 test files here with Debian's libeccodes-tools (grib_filter, grib_set).
set -euo pipefail
cd "$(dirname "$0")"
S=/usr/share/eccodes/samples/regular_ll_sfc_grib2.tmpl
python3 - <<'PY'
# GFS-like: 4 x 4 grid, 43..40 N, 260..263 E; each field is a + b*(lon-260) + c*(lat-40).
def vals(a, b, c):
    return ','.join('%g' % (a + b * col + c * (3 - row)) for row in range(4) for col in range(4))
f = [(3, 0, 1, 0, 95000, 10, -20), (3, 5, 1, 0, 500, 10, 20), (0, 0, 103, 2, 290, .5, -1),
     (1, 1, 103, 2, 60, 1, 2), (2, 2, 103, 10, 5, .2, .4), (2, 3, 103, 10, -3, .2, -.4)]
for p, (t, rh, u, v) in {100000: (288, 60, 6, -2), 85000: (280, 50, 10, 0), 50000: (255, 30, 20, 5)}.items():
    f += [(0, 0, 100, p, t, .5, -1), (1, 1, 100, p, rh, 1, 2), (2, 2, 100, p, u, .2, .4), (2, 3, 100, p, v, .2, -.4)]
def rules(name, pdt):
    r = [pdt + "set centre=7; set dataDate=20170207; set dataTime=1200; set Ni=4; set Nj=4;",
         "set latitudeOfFirstGridPointInDegrees=43; set longitudeOfFirstGridPointInDegrees=260;",
         "set latitudeOfLastGridPointInDegrees=40; set longitudeOfLastGridPointInDegrees=263;",
         "set iDirectionIncrementInDegrees=1; set jDirectionIncrementInDegrees=1;",
         "set indicatorOfUnitOfTimeRange=11; set forecastTime=1; set bitsPerValue=24;"]
    for cat, num, typ, lev, a, b, c in f:
        r.append(f"set parameterCategory={cat}; set parameterNumber={num}; set typeOfFirstFixedSurface={typ};"
                 f" set scaleFactorOfFirstFixedSurface=0; set scaledValueOfFirstFixedSurface={lev};"
                 f" set values={{{vals(a, b, c)}}}; write \"{name}.t12z.pgrb2f06\";")
    open(f"/tmp/{name}.rules", "w").write("\n".join(r) + "\n")
# the GFS run (template 4.0) and an ensemble control member (template 4.1, perturbation 0)
rules("gfs", "")
rules("gec00", "set productDefinitionTemplateNumber=1; set typeOfEnsembleForecast=1; set perturbationNumber=0; "
      "set numberOfForecastsInEnsemble=21; ")
# MRMS-like VII: 20 x 15 grid, 30.14..30.00 N, 260.00..260.19 E, a blob near 30.08 N 260.07 E.
v = [0.0] * 300
for (row, col), x in {(5, 6): 2.5, (5, 7): 7.5, (6, 6): 1.0, (6, 7): 4000.0, (7, 7): 12.5}.items():
    v[row * 20 + col] = x
open("/tmp/mrms.rules", "w").write(
    "set discipline=209; set centre=161; set dataDate=20170207; set dataTime=2236;"
    " set parameterCategory=3; set parameterNumber=43; set typeOfFirstFixedSurface=102;"
    " set scaleFactorOfFirstFixedSurface=0; set scaledValueOfFirstFixedSurface=500; set Ni=20; set Nj=15;"
    " set latitudeOfFirstGridPointInDegrees=30.14; set longitudeOfFirstGridPointInDegrees=260.0;"
    " set latitudeOfLastGridPointInDegrees=30.0; set longitudeOfLastGridPointInDegrees=260.19;"
    " set iDirectionIncrementInDegrees=0.01; set jDirectionIncrementInDegrees=0.01;"
    " set bitsPerValue=16; set changeDecimalPrecision=1;"
    " set values={%s}; write \"/tmp/mrms-simple.grib2\";\n" % ','.join('%g' % x for x in v))
PY
rm -f gfs.t12z.pgrb2f06 gec00.t12z.pgrb2f06
grib_filter /tmp/gfs.rules $S
grib_filter /tmp/gec00.rules $S
grib_filter /tmp/mrms.rules $S
# PNG packing (template 5.41) of the simple-packed field
grib_set -r -s packingType=grid_png /tmp/mrms-simple.grib2 MRMS_VII_00.50_20170207-223632.grib2
# the same field PNG-packed at 8 bits per value (one-band raster)
grib_set -r -s packingType=grid_png,bitsPerValue=8 /tmp/mrms-simple.grib2 MRMS_VII_8bit.grib2
