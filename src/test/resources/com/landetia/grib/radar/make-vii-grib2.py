# Makes the MRMS VII test files vii0..3.grib2 (GRIB2 templates 3.0 / 4.0 / 5.41 PNG, 62 x 50 boxes
# of 0.01 deg from 35.49 N, 262.00 E): a VII blob of 40 kg/m2 at row 25 from the north, moving
# 4 boxes east per frame from column 20 (35.24 N, 97.80 W), frames 2 minutes apart.
# Needs Debian's libeccodes-tools. Run in this folder: python3 make-vii-grib2.py
import math, subprocess
NI, NJ, LAT1, LON1, D = 62, 50, 35.49, 262.00, 0.01
for k in range(4):
    vals = [round(40.0 * math.exp(-((i - 20 - 4 * k) ** 2 + (j - 25) ** 2) / 36.0), 1)
            for j in range(NJ) for i in range(NI)]
    rules = f"""set discipline = 209; set parameterCategory = 3; set parameterNumber = 43;
set Ni = {NI}; set Nj = {NJ};
set latitudeOfFirstGridPointInDegrees = {LAT1}; set longitudeOfFirstGridPointInDegrees = {LON1};
set latitudeOfLastGridPointInDegrees = {LAT1 - (NJ - 1) * D:.2f};
set longitudeOfLastGridPointInDegrees = {LON1 + (NI - 1) * D:.2f};
set iDirectionIncrementInDegrees = {D}; set jDirectionIncrementInDegrees = {D};
set dataDate = 20170429; set dataTime = {1610 + 2 * k};
set packingType = "grid_png"; set bitsPerValue = 16; set decimalScaleFactor = 1;
set values = {{{",".join(map(str, vals))}}};
write "vii{k}.grib2";
"""
    subprocess.run(["grib_filter", "-", "/usr/share/eccodes/samples/GRIB2.tmpl"], input=rules.encode(), check=True)
