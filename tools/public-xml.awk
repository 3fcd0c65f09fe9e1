# Pins the ids of a hand-written R.java onto resources compiled by aapt v1.
# usage: awk -v idsxml=RES/values/public_ids.xml -f public-xml.awk \
#            DUMP VALUES_IDS R.java > RES/values/public.xml
#  DUMP       "aapt dump resources" of a first, unpinned aapt run; lines like
#             "spec resource 0x7f030000 com.example:layout/main: flags=0x0"
#             (real names: styles keep their dots, e.g. style/Theme.UMDefault)
#  VALUES_IDS names that res/values*/ already define with <item type="id"> (one a line)
#  R.java     the hand-written R.java (decimal or hex ids)
# A resource in DUMP that R.java names gets R.java's id. One that R.java does not
# name gets a fresh id above R.java's largest of its type (left to aapt, aapt would
# fill the holes that R.java names missing from res/ leave, i.e. alias them).
# aapt v1 accepts <public type="id"> only for ids defined in values, so ids that
# come from "@+id/..." are also declared in idsxml.
function num(s,   i, c, n) {
    if (s !~ /^0x/) return s + 0
    n = 0; s = tolower(substr(s, 3))
    for (i = 1; i <= length(s); i++) { c = index("0123456789abcdef", substr(s, i, 1)) - 1; n = n * 16 + c }
    return n
}
function pin(type, name, id) {
    out[++cnt] = sprintf("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />", type, name, id)
    if (type == "id" && !(name in invalues)) ids[++icnt] = name
}
{ fileno = (FILENAME == ARGV[1]) ? 1 : (FILENAME == ARGV[2]) ? 2 : 3 }
fileno == 1 {
    if ($1 == "spec" && $2 == "resource") {
        ref = $4; sub(/:$/, "", ref); sub(/^[^:]*:/, "", ref)    # -> type/name
        split(ref, p, "/"); javaname = p[2]; gsub(/[.:-]/, "_", javaname)
        real[p[1] SUBSEP javaname] = p[2]
    }
    next
}
fileno == 2 { invalues[$1] = 1; next }
/public static final class [A-Za-z0-9_]+/ {
    cls = $0; sub(/.*class /, "", cls); sub(/[^A-Za-z0-9_].*/, "", cls)
    next
}
cls != "styleable" && /public static final int [A-Za-z0-9_]+ *= *(0x[0-9a-fA-F]+|[0-9]+) *;/ {
    line = $0; sub(/.*public static final int /, "", line)
    n = line; sub(/ *=.*/, "", n)
    v = line; sub(/^[^=]*= */, "", v); sub(/ *;.*/, "", v)
    id = num(v); total++
    if (!(cls in maxid) || id > maxid[cls]) maxid[cls] = id
    if (id > maxany) maxany = id
    if ((cls SUBSEP n) in real) { pin(cls, real[cls SUBSEP n], id); pinned[cls SUBSEP n] = 1 }
}
END {
    for (k in real) if (!(k in pinned)) {
        split(k, q, SUBSEP)
        if (!(q[1] in maxid)) {        # a type R.java lacks: next free type id
            maxany = (int(maxany / 65536) + 1) * 65536; maxid[q[1]] = maxany - 1
        }
        pin(q[1], real[k], ++maxid[q[1]])
        printf "public-xml: %s/%s is not in R.java; pinned to fresh id 0x%08x\n", q[1], real[k], maxid[q[1]] > "/dev/stderr"
    }
    hdr = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- generated from R.java by tools/public-xml.awk; do not edit -->\n<resources>"
    print hdr
    for (i = 1; i <= cnt; i++) print out[i]
    print "</resources>"
    print hdr > idsxml
    for (i = 1; i <= icnt; i++) printf "    <item type=\"id\" name=\"%s\" />\n", ids[i] > idsxml
    print "</resources>" > idsxml
    printf "public-xml: %d R.java resources, %d of them in res/ and pinned\n", total, length(pinned) > "/dev/stderr"
}
