/*
 * Stand-in for the JSON library's serializer features: the four this project sets.
 */
package com.alibaba.fastjson.serializer;

public enum SerializerFeature {
    /** Writes "/" as "\/". */
    WriteSlashAsSpecial,
    /** Writes a tab as "\t". */
    WriteTabAsSpecial,
    /** Writes objects met again on the path in full instead of a reference. */
    DisableCircularReferenceDetect,
    /** Writes bean properties and map keys sorted by name. */
    SortField
}
