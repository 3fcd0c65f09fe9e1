# Fails if aapt gave a resource that R.java does not name an id that R.java uses
# for some other name (aapt v1 fills the gaps left by R.java names missing from
# res/, so e.g. a new layout would silently become R.layout.<missing one>).
# usage: awk -f check-ids.awk R.java target/aapt/pass2/R.txt
{ fileno = (FILENAME == ARGV[1]) ? 1 : 2 }
fileno == 1 {
    if ($0 ~ /public static final class [A-Za-z0-9_]+/) {
        cls = $0; sub(/.*class /, "", cls); sub(/[^A-Za-z0-9_].*/, "", cls)
    } else if (cls != "styleable" && $0 ~ /public static final int [A-Za-z0-9_]+ *= *(0x[0-9a-fA-F]+|[0-9]+) *;/) {
        line = $0; sub(/.*public static final int /, "", line)
        n = line; sub(/ *=.*/, "", n)
        v = line; sub(/^[^=]*= */, "", v); sub(/ *;.*/, "", v)
        id = (v ~ /^0x/) ? tolower(v) : sprintf("0x%08x", v + 0)
        byid[id] = cls "/" n; total++
    }
    next
}
$1 == "int" && $2 != "styleable" {
    built++
    if (($4 in byid) && byid[$4] != $2 "/" $3) {
        printf "check-ids: %s/%s got %s, which R.java uses for %s\n", $2, $3, $4, byid[$4] > "/dev/stderr"
        bad++
    } else if ($4 in byid) ok++
}
END {
    printf "check-ids: %d of %d R.java resources are built with their R.java id; %d built resources in all\n", ok, total, built > "/dev/stderr"
    exit bad ? 1 : 0
}
