/*
 * Holds fixed integer id sets and, for some of them, named positions inside those sets. Each array
 * field is a blank final that the static initializer fills once, when the class is first
 * initialized. Each Index constant is a plain number naming a slot of the set whose name it begins
 * with. A caller hands one array to the styled-attribute lookup and reads each result slot at the
 * matching Index constant, so the order of values in an array and the numbers of its constants
 * must stay in step. No methods are declared, so there is no call order to keep.
 */
package app.attrs;

/**
 * Attribute id sets for obtaining styled attributes, together with the index
 * of each attribute inside its set.
 */
public final class AttrIds {

    /**
     * Set of 29 ids with no Index constants in this class, so a slot is found by counting in the
     * initializer: 2130968951 sits at slot 12. Like every array field here, it has no initializer
     * on its declaration. That makes it a blank final, which the static block must assign exactly
     * once; the compiler rejects the class if that assignment is dropped or doubled.
     */
    public static final int[] styleableMainAttrs;
    /**
     * Single-entry set holding 16842931. The same id also opens styleableAttrs39, styleableAttrs64
     * and styleableAttrs95, so in a result from any of those four sets it is read at slot 0.
     */
    public static final int[] styleableAttrs1;
    /**
     * Single-entry set holding 16843071. The same id is slot 0 of styleableAttrs24, slot 3 of
     * styleableAttrs124 and slot 11 of styleableAttrs34, so a slot number only means something
     * against the set the result was obtained with.
     */
    public static final int[] styleableAttrs2;
    /**
     * Zero-length set built by new int[0]. It has no slots, so no Index constant can point into it
     * and nothing can be read from it by position.
     */
    public static final int[] styleableEmptyAttrs;
    /**
     * Six ids, five of which also appear in styleableMainAttrs but at other slots: 2130969060 is
     * slot 3 here and slot 13 there. Code that switches between the two sets has to switch its
     * slot numbers as well.
     */
    public static final int[] styleableLayoutAttrs;
    /**
     * Two ids, 2130968976 and 2130969104, with no Index constants; slots 0 and 1 are the only
     * valid positions.
     */
    public static final int[] styleablePairAttrs;
    /**
     * Eight ids. Slot 0, 16842994, is also slot 1 of both styleableAttrs120 and styleableAttrs134.
     */
    public static final int[] styleableListAttrs;
    /**
     * Holds the same six values, in the same order, as styleableAttrs115. The static block builds
     * them as two separate arrays, so a write into one is not seen through the other.
     */
    public static final int[] styleableBorderAttrs;
    /**
     * Two ids. Slot 1, 16843161, is also the only entry of styleableAttrs116 and slot 0 of
     * styleableTouchAttrs.
     */
    public static final int[] styleableTextAttrs;
    public static final int[] styleableTouchAttrs;
    /**
     * Eight ids. Every slot, 0 through 7, has a styleableViewAttrs Index constant, so no position
     * in this set has to be counted by hand.
     */
    public static final int[] styleableViewAttrs;
    public static final int[] styleableAnimAttrs;
    /**
     * Three ids, each named by one of the three styleableMotionAttrs Index constants.
     */
    public static final int[] styleableMotionAttrs;
    public static final int[] styleableShapeAttrs;
    public static final int[] styleableSpinnerAttrs;
    /**
     * From here on the sets are named only by number. Only some of them have Index constants
     * further down; the others are read by counting slots in their initializers.
     */
    public static final int[] styleableAttrs15;
    /**
     * Its slots 15, 16, 19 and 20 hold 2130969038, 2130969047, 2130969589 and 2130969644. The same
     * four ids fill slots 12 to 15 of styleableAttrs122, so the slot distance between the two sets
     * is not even the same for each of them.
     */
    public static final int[] styleableAttrs16;
    public static final int[] styleableAttrs17;
    public static final int[] styleableAttrs18;
    public static final int[] styleableAttrs19;
    public static final int[] styleableAttrs20;
    public static final int[] styleableAttrs21;
    public static final int[] styleableAttrs22;
    public static final int[] styleableAttrs23;
    public static final int[] styleableAttrs24;
    public static final int[] styleableAttrs25;
    public static final int[] styleableAttrs26;
    public static final int[] styleableAttrs27;
    public static final int[] styleableAttrs28;
    public static final int[] styleableAttrs29;
    public static final int[] styleableAttrs30;
    public static final int[] styleableAttrs31;
    public static final int[] styleableAttrs32;
    public static final int[] styleableAttrs33;
    public static final int[] styleableAttrs34;
    public static final int[] styleableAttrs35;
    public static final int[] styleableAttrs36;
    public static final int[] styleableAttrs37;
    public static final int[] styleableAttrs38;
    public static final int[] styleableAttrs39;
    public static final int[] styleableAttrs40;
    public static final int[] styleableAttrs41;
    public static final int[] styleableAttrs42;
    public static final int[] styleableAttrs43;
    public static final int[] styleableAttrs44;
    public static final int[] styleableAttrs45;
    public static final int[] styleableAttrs46;
    public static final int[] styleableAttrs47;
    public static final int[] styleableAttrs48;
    public static final int[] styleableAttrs49;
    public static final int[] styleableAttrs50;
    public static final int[] styleableAttrs51;
    public static final int[] styleableAttrs52;
    public static final int[] styleableAttrs53;
    public static final int[] styleableAttrs54;
    public static final int[] styleableAttrs55;
    public static final int[] styleableAttrs56;
    public static final int[] styleableAttrs57;
    public static final int[] styleableAttrs58;
    public static final int[] styleableAttrs59;
    public static final int[] styleableAttrs60;
    public static final int[] styleableAttrs61;
    public static final int[] styleableAttrs62;
    public static final int[] styleableAttrs63;
    public static final int[] styleableAttrs64;
    public static final int[] styleableAttrs65;
    public static final int[] styleableAttrs66;
    public static final int[] styleableAttrs67;
    public static final int[] styleableAttrs68;
    public static final int[] styleableAttrs69;
    public static final int[] styleableAttrs70;
    public static final int[] styleableAttrs71;
    public static final int[] styleableAttrs72;
    public static final int[] styleableAttrs73;
    public static final int[] styleableAttrs74;
    public static final int[] styleableAttrs75;
    public static final int[] styleableAttrs76;
    public static final int[] styleableAttrs77;
    public static final int[] styleableAttrs78;
    public static final int[] styleableAttrs79;
    public static final int[] styleableAttrs80;
    public static final int[] styleableAttrs81;
    public static final int[] styleableAttrs82;
    public static final int[] styleableAttrs83;
    public static final int[] styleableAttrs84;
    public static final int[] styleableAttrs85;
    public static final int[] styleableAttrs86;
    public static final int[] styleableAttrs87;
    public static final int[] styleableAttrs88;
    public static final int[] styleableAttrs89;
    public static final int[] styleableAttrs90;
    public static final int[] styleableAttrs91;
    public static final int[] styleableAttrs92;
    public static final int[] styleableAttrs93;
    public static final int[] styleableAttrs94;
    public static final int[] styleableAttrs95;
    public static final int[] styleableAttrs96;
    public static final int[] styleableAttrs97;
    public static final int[] styleableAttrs98;
    public static final int[] styleableAttrs99;
    public static final int[] styleableAttrs100;
    public static final int[] styleableAttrs101;
    public static final int[] styleableAttrs102;
    public static final int[] styleableAttrs103;
    public static final int[] styleableAttrs104;
    public static final int[] styleableAttrs105;
    public static final int[] styleableAttrs106;
    public static final int[] styleableAttrs107;
    public static final int[] styleableAttrs108;
    public static final int[] styleableAttrs109;
    public static final int[] styleableAttrs110;
    public static final int[] styleableAttrs111;
    public static final int[] styleableAttrs112;
    public static final int[] styleableAttrs113;
    public static final int[] styleableAttrs114;
    public static final int[] styleableAttrs115;
    public static final int[] styleableAttrs116;
    public static final int[] styleableAttrs117;
    public static final int[] styleableAttrs118;
    public static final int[] styleableAttrs119;
    public static final int[] styleableAttrs120;
    public static final int[] styleableAttrs121;
    public static final int[] styleableAttrs122;
    public static final int[] styleableAttrs123;
    public static final int[] styleableAttrs124;
    public static final int[] styleableAttrs125;
    public static final int[] styleableAttrs126;
    public static final int[] styleableAttrs127;
    public static final int[] styleableAttrs128;
    public static final int[] styleableAttrs129;
    public static final int[] styleableAttrs130;
    public static final int[] styleableAttrs131;
    public static final int[] styleableAttrs132;
    public static final int[] styleableAttrs133;
    public static final int[] styleableAttrs134;

    /**
     * A public static final int with a constant initializer is a compile-time constant, so code
     * that uses it has the number copied in when it is compiled. Changing a value here therefore
     * does not reach already compiled callers until they are rebuilt. styleableViewAttrsIndex3 is
     * 3, which reads 2130968951 only from a result built with styleableViewAttrs; in
     * styleableMainAttrs that id sits at slot 12.
     */
    public static final int styleableViewAttrsIndex0 = 0;
    public static final int styleableViewAttrsIndex1 = 1;
    public static final int styleableViewAttrsIndex2 = 2;
    public static final int styleableViewAttrsIndex3 = 3;
    public static final int styleableViewAttrsIndex4 = 4;
    public static final int styleableViewAttrsIndex5 = 5;
    public static final int styleableViewAttrsIndex6 = 6;
    public static final int styleableViewAttrsIndex7 = 7;

    /**
     * Slots 0 to 2 of styleableMotionAttrs: 2130969220, 2130969221 and 2130969222.
     */
    public static final int styleableMotionAttrsIndex0 = 0;
    public static final int styleableMotionAttrsIndex1 = 1;
    public static final int styleableMotionAttrsIndex2 = 2;

    /**
     * styleableAttrs18 has 12 entries and these constants cover slots 0 to 11 without a gap. For
     * example, Index6 reads 2130969075 and Index11 reads 2130969726, the last entry.
     */
    public static final int styleableAttrs18Index0 = 0;
    public static final int styleableAttrs18Index1 = 1;
    public static final int styleableAttrs18Index2 = 2;
    public static final int styleableAttrs18Index3 = 3;
    public static final int styleableAttrs18Index4 = 4;
    public static final int styleableAttrs18Index5 = 5;
    public static final int styleableAttrs18Index6 = 6;
    public static final int styleableAttrs18Index7 = 7;
    public static final int styleableAttrs18Index8 = 8;
    public static final int styleableAttrs18Index9 = 9;
    public static final int styleableAttrs18Index10 = 10;
    public static final int styleableAttrs18Index11 = 11;

    /**
     * styleableAttrs22 has 22 entries. These constants run from 0 to 20, so slot 20 reads
     * 2130969473. The last slot, 21, which holds 2130969476, has no named constant in this class.
     */
    public static final int styleableAttrs22Index0 = 0;
    public static final int styleableAttrs22Index1 = 1;
    public static final int styleableAttrs22Index2 = 2;
    public static final int styleableAttrs22Index3 = 3;
    public static final int styleableAttrs22Index4 = 4;
    public static final int styleableAttrs22Index5 = 5;
    public static final int styleableAttrs22Index6 = 6;
    public static final int styleableAttrs22Index7 = 7;
    public static final int styleableAttrs22Index8 = 8;
    public static final int styleableAttrs22Index9 = 9;
    public static final int styleableAttrs22Index10 = 10;
    public static final int styleableAttrs22Index11 = 11;
    public static final int styleableAttrs22Index12 = 12;
    public static final int styleableAttrs22Index13 = 13;
    public static final int styleableAttrs22Index14 = 14;
    public static final int styleableAttrs22Index15 = 15;
    public static final int styleableAttrs22Index16 = 16;
    public static final int styleableAttrs22Index17 = 17;
    public static final int styleableAttrs22Index18 = 18;
    public static final int styleableAttrs22Index19 = 19;
    public static final int styleableAttrs22Index20 = 20;

    /**
     * styleableAttrs25 has 42 entries. No constant is declared for slot 2 (16842904) or for slot
     * 38 (2130969476). The numbering is not compacted around those gaps: Index3 is 3 and Index39
     * is 39, so each constant still lines up with its raw slot, for example Index39 reads
     * 2130969484.
     */
    public static final int styleableAttrs25Index0 = 0;
    public static final int styleableAttrs25Index1 = 1;
    public static final int styleableAttrs25Index3 = 3;
    public static final int styleableAttrs25Index4 = 4;
    public static final int styleableAttrs25Index5 = 5;
    public static final int styleableAttrs25Index6 = 6;
    public static final int styleableAttrs25Index7 = 7;
    public static final int styleableAttrs25Index8 = 8;
    public static final int styleableAttrs25Index9 = 9;
    public static final int styleableAttrs25Index10 = 10;
    public static final int styleableAttrs25Index11 = 11;
    public static final int styleableAttrs25Index12 = 12;
    public static final int styleableAttrs25Index13 = 13;
    public static final int styleableAttrs25Index14 = 14;
    public static final int styleableAttrs25Index15 = 15;
    public static final int styleableAttrs25Index16 = 16;
    public static final int styleableAttrs25Index17 = 17;
    public static final int styleableAttrs25Index18 = 18;
    public static final int styleableAttrs25Index19 = 19;
    public static final int styleableAttrs25Index20 = 20;
    public static final int styleableAttrs25Index21 = 21;
    public static final int styleableAttrs25Index22 = 22;
    public static final int styleableAttrs25Index23 = 23;
    public static final int styleableAttrs25Index24 = 24;
    public static final int styleableAttrs25Index25 = 25;
    public static final int styleableAttrs25Index26 = 26;
    public static final int styleableAttrs25Index27 = 27;
    public static final int styleableAttrs25Index28 = 28;
    public static final int styleableAttrs25Index29 = 29;
    public static final int styleableAttrs25Index30 = 30;
    public static final int styleableAttrs25Index31 = 31;
    public static final int styleableAttrs25Index32 = 32;
    public static final int styleableAttrs25Index33 = 33;
    public static final int styleableAttrs25Index34 = 34;
    public static final int styleableAttrs25Index35 = 35;
    public static final int styleableAttrs25Index36 = 36;
    public static final int styleableAttrs25Index37 = 37;
    public static final int styleableAttrs25Index39 = 39;
    public static final int styleableAttrs25Index40 = 40;
    public static final int styleableAttrs25Index41 = 41;

    /**
     * styleableAttrs26 has seven entries, and constants 0 to 6 name all of them. Index4 and Index6
     * read 2130969470 and 2130969495, which are also slots 1 and 2 of styleableAttrs71.
     */
    public static final int styleableAttrs26Index0 = 0;
    public static final int styleableAttrs26Index1 = 1;
    public static final int styleableAttrs26Index2 = 2;
    public static final int styleableAttrs26Index3 = 3;
    public static final int styleableAttrs26Index4 = 4;
    public static final int styleableAttrs26Index5 = 5;
    public static final int styleableAttrs26Index6 = 6;

    /**
     * Both slots of styleableAttrs28: Index0 reads 2130968775 and Index1 reads 2130968778.
     */
    public static final int styleableAttrs28Index0 = 0;
    public static final int styleableAttrs28Index1 = 1;

    /**
     * All three slots of styleableAttrs29. Index1 reads 2130969282, which is also the single entry
     * of styleableAttrs101, where it is read at slot 0 instead.
     */
    public static final int styleableAttrs29Index0 = 0;
    public static final int styleableAttrs29Index1 = 1;
    public static final int styleableAttrs29Index2 = 2;

    /**
     * Both slots of styleableAttrs44. Index0 reads 2130968663, the same id that is the only entry
     * of styleableAttrs46.
     */
    public static final int styleableAttrs44Index0 = 0;
    public static final int styleableAttrs44Index1 = 1;

    /**
     * styleableAttrs45 has 17 entries. Slots 13 and 14 hold 2130969473 and 2130969476 and have no
     * constants here. The numbering continues at 15, so Index15 reads 2130969484 and Index16 reads
     * 2130969721.
     */
    public static final int styleableAttrs45Index0 = 0;
    public static final int styleableAttrs45Index1 = 1;
    public static final int styleableAttrs45Index2 = 2;
    public static final int styleableAttrs45Index3 = 3;
    public static final int styleableAttrs45Index4 = 4;
    public static final int styleableAttrs45Index5 = 5;
    public static final int styleableAttrs45Index6 = 6;
    public static final int styleableAttrs45Index7 = 7;
    public static final int styleableAttrs45Index8 = 8;
    public static final int styleableAttrs45Index9 = 9;
    public static final int styleableAttrs45Index10 = 10;
    public static final int styleableAttrs45Index11 = 11;
    public static final int styleableAttrs45Index12 = 12;
    public static final int styleableAttrs45Index15 = 15;
    public static final int styleableAttrs45Index16 = 16;

    /**
     * Only slot of styleableAttrs46, holding 2130968663.
     */
    public static final int styleableAttrs46Index0 = 0;

    /**
     * Both slots of styleableAttrs47: 2130969132 at slot 0 and 2130969228 at slot 1.
     */
    public static final int styleableAttrs47Index0 = 0;
    public static final int styleableAttrs47Index1 = 1;

    /**
     * All three slots of styleableAttrs50: 16843017, 16843264 and 2130969050.
     */
    public static final int styleableAttrs50Index0 = 0;
    public static final int styleableAttrs50Index1 = 1;
    public static final int styleableAttrs50Index2 = 2;

    /**
     * All three slots of styleableAttrs69. Slot 0, 16843296, is also slot 3 of styleableAttrs107.
     */
    public static final int styleableAttrs69Index0 = 0;
    public static final int styleableAttrs69Index1 = 1;
    public static final int styleableAttrs69Index2 = 2;

    /**
     * styleableAttrs70 has 21 entries. Slots 17 and 18, holding 2130969473 and 2130969476, have no
     * constants here. Index19 and Index20 keep their raw slot numbers and read 2130969529 and
     * 2130969530.
     */
    public static final int styleableAttrs70Index0 = 0;
    public static final int styleableAttrs70Index1 = 1;
    public static final int styleableAttrs70Index2 = 2;
    public static final int styleableAttrs70Index3 = 3;
    public static final int styleableAttrs70Index4 = 4;
    public static final int styleableAttrs70Index5 = 5;
    public static final int styleableAttrs70Index6 = 6;
    public static final int styleableAttrs70Index7 = 7;
    public static final int styleableAttrs70Index8 = 8;
    public static final int styleableAttrs70Index9 = 9;
    public static final int styleableAttrs70Index10 = 10;
    public static final int styleableAttrs70Index11 = 11;
    public static final int styleableAttrs70Index12 = 12;
    public static final int styleableAttrs70Index13 = 13;
    public static final int styleableAttrs70Index14 = 14;
    public static final int styleableAttrs70Index15 = 15;
    public static final int styleableAttrs70Index16 = 16;
    public static final int styleableAttrs70Index19 = 19;
    public static final int styleableAttrs70Index20 = 20;

    /**
     * All three slots of styleableAttrs71: 2130968735, 2130969470 and 2130969495.
     */
    public static final int styleableAttrs71Index0 = 0;
    public static final int styleableAttrs71Index1 = 1;
    public static final int styleableAttrs71Index2 = 2;

    /**
     * styleableAttrs72 has 10 entries, but no constant is declared for slot 0 (16843277) or slot 5
     * (2130969354). Index1 is still 1 and reads 2130968896, and Index6 reads 2130969436.
     */
    public static final int styleableAttrs72Index1 = 1;
    public static final int styleableAttrs72Index2 = 2;
    public static final int styleableAttrs72Index3 = 3;
    public static final int styleableAttrs72Index4 = 4;
    public static final int styleableAttrs72Index6 = 6;
    public static final int styleableAttrs72Index7 = 7;
    public static final int styleableAttrs72Index8 = 8;
    public static final int styleableAttrs72Index9 = 9;

    /**
     * styleableAttrs73 has 10 entries, all named. Its first four ids, 16843191 to 16843194, are
     * slots 1 to 4 of styleableAttrs70, so Index0 here reads the id that styleableAttrs70Index1
     * reads there.
     */
    public static final int styleableAttrs73Index0 = 0;
    public static final int styleableAttrs73Index1 = 1;
    public static final int styleableAttrs73Index2 = 2;
    public static final int styleableAttrs73Index3 = 3;
    public static final int styleableAttrs73Index4 = 4;
    public static final int styleableAttrs73Index5 = 5;
    public static final int styleableAttrs73Index6 = 6;
    public static final int styleableAttrs73Index7 = 7;
    public static final int styleableAttrs73Index8 = 8;
    public static final int styleableAttrs73Index9 = 9;

    /**
     * All three slots of styleableAttrs75. Index2 reads 2130969722, which is also the only entry
     * of styleableAttrs119.
     */
    public static final int styleableAttrs75Index0 = 0;
    public static final int styleableAttrs75Index1 = 1;
    public static final int styleableAttrs75Index2 = 2;

    /**
     * Both slots of styleableAttrs77. It drops the middle id of styleableAttrs75, so 2130969722
     * moves from slot 2 there to slot 1 here.
     */
    public static final int styleableAttrs77Index0 = 0;
    public static final int styleableAttrs77Index1 = 1;

    /**
     * Both slots of styleableAttrs78: 2130969473 at 0 and 2130969476 at 1. This is the pair left
     * without constants in styleableAttrs45, styleableAttrs70 and styleableAttrs124.
     */
    public static final int styleableAttrs78Index0 = 0;
    public static final int styleableAttrs78Index1 = 1;

    /**
     * All three slots of styleableAttrs79. Slots 1 and 2 match those of styleableAttrs80; only
     * slot 0 differs, 16843958 here and 16842804 there.
     */
    public static final int styleableAttrs79Index0 = 0;
    public static final int styleableAttrs79Index1 = 1;
    public static final int styleableAttrs79Index2 = 2;

    /**
     * All three slots of styleableAttrs80. Slot 0 holds 16842804, the id that also opens
     * styleableAttrs15, styleableAttrs16 and styleableAttrs125.
     */
    public static final int styleableAttrs80Index0 = 0;
    public static final int styleableAttrs80Index1 = 1;
    public static final int styleableAttrs80Index2 = 2;

    /**
     * All five slots of styleableAttrs82, from 2130969246 at 0 to 2130969675 at 4.
     */
    public static final int styleableAttrs82Index0 = 0;
    public static final int styleableAttrs82Index1 = 1;
    public static final int styleableAttrs82Index2 = 2;
    public static final int styleableAttrs82Index3 = 3;
    public static final int styleableAttrs82Index4 = 4;

    /**
     * Only slot of styleableAttrs101, holding 2130969282.
     */
    public static final int styleableAttrs101Index0 = 0;

    /**
     * Only slot of styleableAttrs106, holding 2130968670.
     */
    public static final int styleableAttrs106Index0 = 0;

    /**
     * styleableAttrs108 has 10 entries, all named. The ids climb from 2130968866 but skip
     * 2130968871, so Index5 reads 2130968872 rather than 2130968866 + 5. A slot therefore cannot
     * be worked out from the id's value.
     */
    public static final int styleableAttrs108Index0 = 0;
    public static final int styleableAttrs108Index1 = 1;
    public static final int styleableAttrs108Index2 = 2;
    public static final int styleableAttrs108Index3 = 3;
    public static final int styleableAttrs108Index4 = 4;
    public static final int styleableAttrs108Index5 = 5;
    public static final int styleableAttrs108Index6 = 6;
    public static final int styleableAttrs108Index7 = 7;
    public static final int styleableAttrs108Index8 = 8;
    public static final int styleableAttrs108Index9 = 9;

    /**
     * All eight slots of styleableAttrs112. Index6 reads 2130968951, which sits at slot 12 of
     * styleableMainAttrs and slot 3 of styleableViewAttrs.
     */
    public static final int styleableAttrs112Index0 = 0;
    public static final int styleableAttrs112Index1 = 1;
    public static final int styleableAttrs112Index2 = 2;
    public static final int styleableAttrs112Index3 = 3;
    public static final int styleableAttrs112Index4 = 4;
    public static final int styleableAttrs112Index5 = 5;
    public static final int styleableAttrs112Index6 = 6;
    public static final int styleableAttrs112Index7 = 7;

    /**
     * styleableAttrs121 has 26 entries, all named. Slots 0 to 21 run from 2130969557 to 2130969578
     * one by one. After that the ids skip 2130969579 and 2130969581, so Index22 reads 2130969580
     * and Index25 reads 2130969584.
     */
    public static final int styleableAttrs121Index0 = 0;
    public static final int styleableAttrs121Index1 = 1;
    public static final int styleableAttrs121Index2 = 2;
    public static final int styleableAttrs121Index3 = 3;
    public static final int styleableAttrs121Index4 = 4;
    public static final int styleableAttrs121Index5 = 5;
    public static final int styleableAttrs121Index6 = 6;
    public static final int styleableAttrs121Index7 = 7;
    public static final int styleableAttrs121Index8 = 8;
    public static final int styleableAttrs121Index9 = 9;
    public static final int styleableAttrs121Index10 = 10;
    public static final int styleableAttrs121Index11 = 11;
    public static final int styleableAttrs121Index12 = 12;
    public static final int styleableAttrs121Index13 = 13;
    public static final int styleableAttrs121Index14 = 14;
    public static final int styleableAttrs121Index15 = 15;
    public static final int styleableAttrs121Index16 = 16;
    public static final int styleableAttrs121Index17 = 17;
    public static final int styleableAttrs121Index18 = 18;
    public static final int styleableAttrs121Index19 = 19;
    public static final int styleableAttrs121Index20 = 20;
    public static final int styleableAttrs121Index21 = 21;
    public static final int styleableAttrs121Index22 = 22;
    public static final int styleableAttrs121Index23 = 23;
    public static final int styleableAttrs121Index24 = 24;
    public static final int styleableAttrs121Index25 = 25;

    /**
     * styleableAttrs122 has 16 entries. Slots 11, 13 and 15 (16844165, 2130969047 and 2130969644)
     * have no constants here. The others keep their raw numbers, so Index12 reads 2130969038 and
     * Index14 reads 2130969589.
     */
    public static final int styleableAttrs122Index0 = 0;
    public static final int styleableAttrs122Index1 = 1;
    public static final int styleableAttrs122Index2 = 2;
    public static final int styleableAttrs122Index3 = 3;
    public static final int styleableAttrs122Index4 = 4;
    public static final int styleableAttrs122Index5 = 5;
    public static final int styleableAttrs122Index6 = 6;
    public static final int styleableAttrs122Index7 = 7;
    public static final int styleableAttrs122Index8 = 8;
    public static final int styleableAttrs122Index9 = 9;
    public static final int styleableAttrs122Index10 = 10;
    public static final int styleableAttrs122Index12 = 12;
    public static final int styleableAttrs122Index14 = 14;

    /**
     * Only slot of styleableAttrs123, holding 2130969639.
     */
    public static final int styleableAttrs123Index0 = 0;

    /**
     * styleableAttrs124 has 67 entries. Every slot has a constant except 57 and 58, which hold
     * 2130969473 and 2130969476. Index56 reads 2130969415, and the next constant, Index59, reads
     * 2130969515.
     */
    public static final int styleableAttrs124Index0 = 0;
    public static final int styleableAttrs124Index1 = 1;
    public static final int styleableAttrs124Index2 = 2;
    public static final int styleableAttrs124Index3 = 3;
    public static final int styleableAttrs124Index4 = 4;
    public static final int styleableAttrs124Index5 = 5;
    public static final int styleableAttrs124Index6 = 6;
    public static final int styleableAttrs124Index7 = 7;
    public static final int styleableAttrs124Index8 = 8;
    public static final int styleableAttrs124Index9 = 9;
    public static final int styleableAttrs124Index10 = 10;
    public static final int styleableAttrs124Index11 = 11;
    public static final int styleableAttrs124Index12 = 12;
    public static final int styleableAttrs124Index13 = 13;
    public static final int styleableAttrs124Index14 = 14;
    public static final int styleableAttrs124Index15 = 15;
    public static final int styleableAttrs124Index16 = 16;
    public static final int styleableAttrs124Index17 = 17;
    public static final int styleableAttrs124Index18 = 18;
    public static final int styleableAttrs124Index19 = 19;
    public static final int styleableAttrs124Index20 = 20;
    public static final int styleableAttrs124Index21 = 21;
    public static final int styleableAttrs124Index22 = 22;
    public static final int styleableAttrs124Index23 = 23;
    public static final int styleableAttrs124Index24 = 24;
    public static final int styleableAttrs124Index25 = 25;
    public static final int styleableAttrs124Index26 = 26;
    public static final int styleableAttrs124Index27 = 27;
    public static final int styleableAttrs124Index28 = 28;
    public static final int styleableAttrs124Index29 = 29;
    public static final int styleableAttrs124Index30 = 30;
    public static final int styleableAttrs124Index31 = 31;
    public static final int styleableAttrs124Index32 = 32;
    public static final int styleableAttrs124Index33 = 33;
    public static final int styleableAttrs124Index34 = 34;
    public static final int styleableAttrs124Index35 = 35;
    public static final int styleableAttrs124Index36 = 36;
    public static final int styleableAttrs124Index37 = 37;
    public static final int styleableAttrs124Index38 = 38;
    public static final int styleableAttrs124Index39 = 39;
    public static final int styleableAttrs124Index40 = 40;
    public static final int styleableAttrs124Index41 = 41;
    public static final int styleableAttrs124Index42 = 42;
    public static final int styleableAttrs124Index43 = 43;
    public static final int styleableAttrs124Index44 = 44;
    public static final int styleableAttrs124Index45 = 45;
    public static final int styleableAttrs124Index46 = 46;
    public static final int styleableAttrs124Index47 = 47;
    public static final int styleableAttrs124Index48 = 48;
    public static final int styleableAttrs124Index49 = 49;
    public static final int styleableAttrs124Index50 = 50;
    public static final int styleableAttrs124Index51 = 51;
    public static final int styleableAttrs124Index52 = 52;
    public static final int styleableAttrs124Index53 = 53;
    public static final int styleableAttrs124Index54 = 54;
    public static final int styleableAttrs124Index55 = 55;
    public static final int styleableAttrs124Index56 = 56;
    public static final int styleableAttrs124Index59 = 59;
    public static final int styleableAttrs124Index60 = 60;
    public static final int styleableAttrs124Index61 = 61;
    public static final int styleableAttrs124Index62 = 62;
    public static final int styleableAttrs124Index63 = 63;
    public static final int styleableAttrs124Index64 = 64;
    public static final int styleableAttrs124Index65 = 65;
    public static final int styleableAttrs124Index66 = 66;

    /**
     * All three slots of styleableAttrs125: 16842804, 2130968964 and 2130968965.
     */
    public static final int styleableAttrs125Index0 = 0;
    public static final int styleableAttrs125Index1 = 1;
    public static final int styleableAttrs125Index2 = 2;

    static {
        // Runs once, when the class is first initialized, and gives each blank final array its
        // only value. Unlike the Index constants, the array fields are not compile-time constants,
        // so the first read of any of them triggers this block. The order of values inside each
        // literal is what the Index constants count against: inserting or removing one shifts
        // every later slot.
        styleableMainAttrs = new int[]{2130968642, 2130968649, 2130968650, 2130968849, 2130968850, 2130968851, 2130968852, 2130968853,
                2130968854, 2130968892, 2130968917, 2130968918, 2130968951, 2130969060, 2130969067, 2130969073,
                2130969074, 2130969078, 2130969098, 2130969121, 2130969245, 2130969349, 2130969401, 2130969418,
                2130969419, 2130969537, 2130969541, 2130969674, 2130969687};
        // Single-entry sets are still arrays, so the lookup reads their one value at slot 0.
        styleableAttrs1 = new int[]{16842931};
        styleableAttrs2 = new int[]{16843071};
        // new int[0] gives a real array of length zero, not null, so code that loops over it
        // simply runs zero times.
        styleableEmptyAttrs = new int[0];
        // Same ids as styleableMainAttrs slots 0, 1, 13, 26 and 28, with 2130968786 added at slot
        // 2, which shifts the shared ids to new slots.
        styleableLayoutAttrs = new int[]{2130968642, 2130968649, 2130968786, 2130969060, 2130969541, 2130969687};
        styleablePairAttrs = new int[]{2130968976, 2130969104};
        styleableListAttrs = new int[]{16842994, 2130968706, 2130968707, 2130969234, 2130969235, 2130969345, 2130969488, 2130969492};
        // Identical content to the literal assigned to styleableAttrs115 further down. Each
        // literal creates its own array.
        styleableBorderAttrs = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        styleableTextAttrs = new int[]{16842960, 16843161};
        styleableTouchAttrs = new int[]{16843161, 16843849, 16843850, 16843851};
        // The first three entries are in the 168... range and the last five in the 213... range.
        // Within the set the values ascend, and slot 3 holds 2130968951.
        styleableViewAttrs = new int[]{16842964, 16843919, 16844096, 2130968951, 2130968977, 2130969224, 2130969225, 2130969527};
        styleableAnimAttrs = new int[]{2130969521, 2130969522, 2130969524, 2130969525};
        styleableMotionAttrs = new int[]{2130969220, 2130969221, 2130969222};
        styleableShapeAttrs = new int[]{16843033, 2130969512, 2130969672, 2130969673};
        styleableSpinnerAttrs = new int[]{16843074, 2130969668, 2130969669, 2130969670};
        styleableAttrs15 = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        // 16842804 at slot 0 is followed by 20 ids from the 213... range. 2130969038 lands at slot
        // 15 and 2130969644 at slot 20, the last one.
        styleableAttrs16 = new int[]{16842804, 2130968636, 2130968637, 2130968638, 2130968639, 2130968640, 2130968930, 2130968931,
                2130968932, 2130968933, 2130968935, 2130968936, 2130968937, 2130968938, 2130969007, 2130969038,
                2130969047, 2130969149, 2130969227, 2130969589, 2130969644};
        styleableAttrs17 = new int[]{16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
                2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592,
                2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
                2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
                2130968612, 2130968614, 2130968615, 2130968616, 2130968617, 2130968635, 2130968681, 2130968699,
                2130968700, 2130968701, 2130968702, 2130968703, 2130968709, 2130968710, 2130968734, 2130968744,
                2130968799, 2130968800, 2130968801, 2130968803, 2130968804, 2130968805, 2130968806, 2130968823,
                2130968825, 2130968836, 2130968864, 2130968908, 2130968913, 2130968914, 2130968920, 2130968925,
                2130968942, 2130968943, 2130968947, 2130968948, 2130968950, 2130969073, 2130969092, 2130969230,
                2130969231, 2130969232, 2130969233, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240,
                2130969241, 2130969242, 2130969243, 2130969244, 2130969377, 2130969378, 2130969379, 2130969400,
                2130969402, 2130969435, 2130969437, 2130969438, 2130969439, 2130969463, 2130969466, 2130969468,
                2130969469, 2130969503, 2130969504, 2130969553, 2130969612, 2130969614, 2130969615, 2130969616,
                2130969618, 2130969619, 2130969620, 2130969621, 2130969632, 2130969633, 2130969689, 2130969690,
                2130969692, 2130969693, 2130969727, 2130969742, 2130969743, 2130969744, 2130969745, 2130969746,
                2130969747, 2130969748, 2130969749, 2130969750, 2130969751};
        // Matches styleableAttrs18Index0 to styleableAttrs18Index11 one to one, so this literal
        // must keep exactly 12 entries in this order for those constants to stay right.
        styleableAttrs18 = new int[]{2130968643, 2130968653, 2130968654, 2130968656, 2130968657, 2130968658, 2130969075, 2130969076,
                2130969294, 2130969355, 2130969725, 2130969726};
        styleableAttrs19 = new int[]{16843065, 2130969065, 2130969099, 2130969306, 2130969480, 2130969482, 2130969701, 2130969704,
                2130969706};
        styleableAttrs20 = new int[]{2130968651, 2130968951, 2130968994, 2130968995, 2130968996, 2130968997, 2130968998, 2130969068,
                2130969348, 2130969370, 2130969372, 2130969373};
        styleableAttrs21 = new int[]{16843072, 2130969115};
        // 22 entries. The trailing pair 2130969473 and 2130969476 sits at slots 20 and 21, and
        // only slot 20 has a constant.
        styleableAttrs22 = new int[]{16843039, 16843040, 16843840, 2130968651, 2130968665, 2130968666, 2130968667, 2130968668,
                2130968669, 2130968671, 2130968672, 2130968673, 2130969054, 2130969250, 2130969251, 2130969252,
                2130969370, 2130969372, 2130969373, 2130969376, 2130969473, 2130969476};
        styleableAttrs23 = new int[]{2130968621};
        styleableAttrs24 = new int[]{16843071, 16843072, 2130968713, 2130968714, 2130968715, 2130968717, 2130968718, 2130968719,
                2130968855, 2130968856, 2130968858, 2130968859, 2130968861};
        // 42 entries, laid over six source lines with nine on the first. Counting by line gives
        // slot 9 as the first value on the second line, 2130968742.
        styleableAttrs25 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968737, 2130968738,
                2130968742, 2130968743, 2130968745, 2130968746, 2130968747, 2130968749, 2130968750, 2130968751,
                2130968752, 2130968753, 2130968754, 2130968755, 2130968760, 2130968761, 2130968762, 2130968764,
                2130968779, 2130968780, 2130968781, 2130968782, 2130968783, 2130968784, 2130968785, 2130968966,
                2130969066, 2130969079, 2130969084, 2130969450, 2130969473, 2130969476, 2130969484, 2130969634,
                2130969649};
        // Seven entries, read by styleableAttrs26Index0 through styleableAttrs26Index6.
        styleableAttrs26 = new int[]{2130968736, 2130968756, 2130968757, 2130968758, 2130969470, 2130969493, 2130969495};
        styleableAttrs27 = new int[]{2130969100, 2130969102, 2130969103};
        styleableAttrs28 = new int[]{2130968775, 2130968778};
        // Slot 1, 2130969282, repeats the sole entry of styleableAttrs101.
        styleableAttrs29 = new int[]{2130968776, 2130969282, 2130969471};
        styleableAttrs30 = new int[]{2130968790, 2130968791, 2130968792, 2130968862, 2130968979, 2130968980, 2130968981, 2130968982,
                2130968983, 2130968984, 2130968985, 2130968986, 2130968993, 2130969049, 2130969297, 2130969458,
                2130969460, 2130969528, 2130969674, 2130969676, 2130969677, 2130969684, 2130969688};
        styleableAttrs31 = new int[]{2130969158, 2130969159};
        styleableAttrs32 = new int[]{16843173, 16843551, 2130968622};
        styleableAttrs33 = new int[]{16843015, 2130968704, 2130968711, 2130968712};
        // Shares a long run starting at 2130969160 with styleableAttrs35, styleableAttrs37 and
        // styleableAttrs62. That run begins at a different slot in each set, so positions cannot
        // be copied between them.
        styleableAttrs34 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
                16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
                16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968625, 2130968626,
                2130968660, 2130968661, 2130968662, 2130968732, 2130968844, 2130968845, 2130968929, 2130969018,
                2130969019, 2130969020, 2130969021, 2130969022, 2130969023, 2130969024, 2130969025, 2130969026,
                2130969027, 2130969028, 2130969029, 2130969030, 2130969032, 2130969033, 2130969034, 2130969035,
                2130969036, 2130969056, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165,
                2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173,
                2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181,
                2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189,
                2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197,
                2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205,
                2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214,
                2130969215, 2130969218, 2130969223, 2130969339, 2130969340, 2130969385, 2130969393, 2130969398,
                2130969430, 2130969431, 2130969432, 2130969709, 2130969711, 2130969713, 2130969732};
        styleableAttrs35 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
                16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
                16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968660, 2130968661, 2130968662,
                2130968732, 2130968768, 2130968769, 2130968770, 2130968771, 2130968772, 2130968841, 2130968844,
                2130968845, 2130969018, 2130969019, 2130969020, 2130969021, 2130969022, 2130969023, 2130969024,
                2130969025, 2130969026, 2130969027, 2130969028, 2130969029, 2130969030, 2130969032, 2130969033,
                2130969034, 2130969035, 2130969036, 2130969056, 2130969152, 2130969160, 2130969161, 2130969162,
                2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170,
                2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178,
                2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186,
                2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194,
                2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202,
                2130969203, 2130969204, 2130969205, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211,
                2130969212, 2130969213, 2130969214, 2130969215, 2130969218, 2130969219, 2130969223};
        styleableAttrs36 = new int[]{2130968847, 2130969397};
        // Unlike styleableAttrs34, this run skips 2130969178 and 2130969201, so every id after
        // each skip is one slot earlier than a straight count from 2130969160 would give.
        styleableAttrs37 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
                16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
                16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
                2130968625, 2130968626, 2130968660, 2130968661, 2130968662, 2130968732, 2130968840, 2130968844,
                2130968845, 2130968907, 2130968929, 2130969018, 2130969019, 2130969020, 2130969021, 2130969022,
                2130969023, 2130969024, 2130969025, 2130969026, 2130969027, 2130969028, 2130969029, 2130969030,
                2130969032, 2130969033, 2130969034, 2130969035, 2130969036, 2130969056, 2130969160, 2130969161,
                2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169,
                2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177,
                2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186,
                2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194,
                2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969202, 2130969203,
                2130969204, 2130969205, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212,
                2130969213, 2130969214, 2130969215, 2130969218, 2130969223, 2130969339, 2130969340, 2130969385,
                2130969393, 2130969398, 2130969432, 2130969711, 2130969713};
        styleableAttrs38 = new int[]{2130969143, 2130969526};
        styleableAttrs39 = new int[]{16842931, 2130969155, 2130969156, 2130969157, 2130969206, 2130969216, 2130969217};
        styleableAttrs40 = new int[]{2130968633, 2130968886, 2130968887, 2130968888, 2130968889, 2130968890, 2130968891, 2130968893,
                2130968894, 2130968895, 2130969303};
        styleableAttrs41 = new int[]{2130968631, 2130968632, 2130968659, 2130968798, 2130968934, 2130969053, 2130969502, 2130969656};
        styleableAttrs42 = new int[]{2130968951};
        styleableAttrs43 = new int[]{2130968789, 2130968951, 2130968987, 2130969066, 2130969484, 2130969489};
        styleableAttrs44 = new int[]{2130968663, 2130968664};
        // 17 entries. Slot 4 holds 2130968951, and slots 13 and 14 hold the pair without
        // constants.
        styleableAttrs45 = new int[]{16842766, 2130968651, 2130968652, 2130968680, 2130968951, 2130968966, 2130968999, 2130969000,
                2130969066, 2130969077, 2130969296, 2130969417, 2130969450, 2130969473, 2130969476, 2130969484,
                2130969721};
        // Holds only the first id of styleableAttrs44, so that id is read at slot 0 in both sets.
        styleableAttrs46 = new int[]{2130968663};
        styleableAttrs47 = new int[]{2130969132, 2130969228};
        styleableAttrs48 = new int[]{2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045};
        styleableAttrs49 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969037, 2130969046, 2130969047, 2130969048,
                2130969718};
        styleableAttrs50 = new int[]{16843017, 16843264, 2130969050};
        styleableAttrs51 = new int[]{16842755, 16842960, 16842961};
        styleableAttrs52 = new int[]{16842755, 16842961};
        styleableAttrs53 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
                16844049, 16844050, 16844051};
        styleableAttrs54 = new int[]{16843173, 16844052};
        styleableAttrs55 = new int[]{2130968624, 2130968674, 2130968698, 2130968863, 2130968883, 2130969093, 2130969094, 2130969095,
                2130969096, 2130969368, 2130969452, 2130969453, 2130969455, 2130969734};
        styleableAttrs56 = new int[]{2130969250, 2130969251, 2130969252, 2130969370, 2130969372, 2130969373, 2130969376};
        // 19 entries. Slots 0 to 9 carry the same ten values as slots 0 to 9 of styleableAttrs128
        // shifted by one, because that set starts at 16843552.
        styleableAttrs57 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
                16843560, 16843770, 16843840, 2130968885, 2130969052, 2130969339, 2130969341, 2130969709, 2130969711,
                2130969713};
        // Shares its first 16 entries with styleableAttrs60. Its last five run 2130969736 to
        // 2130969740, so 2130969736 is slot 16 here and slot 17 in styleableAttrs60.
        styleableAttrs58 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
                16843840, 2130968885, 2130969052, 2130969339, 2130969341, 2130969711, 2130969713, 2130969736,
                2130969737, 2130969738, 2130969739, 2130969740};
        styleableAttrs59 = new int[]{2130968885, 2130968929, 2130969052, 2130969141, 2130969341, 2130969385, 2130969387, 2130969388,
                2130969389, 2130969390, 2130969496, 2130969711};
        // Same first 16 entries as styleableAttrs58, followed by 2130969735 to 2130969739, which
        // moves each shared tail id one slot later than in that set.
        styleableAttrs60 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
                16843840, 2130968885, 2130969052, 2130969339, 2130969341, 2130969711, 2130969713, 2130969735,
                2130969736, 2130969737, 2130969738, 2130969739};
        styleableAttrs61 = new int[]{2130969052, 2130969341, 2130969342, 2130969343, 2130969358, 2130969360, 2130969361, 2130969715,
                2130969716, 2130969717, 2130969729, 2130969730, 2130969731};
        // The run from 2130969160 skips 2130969194 here, so from 2130969195 on, ids sit one slot
        // earlier than a straight count gives.
        styleableAttrs62 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
                2130968660, 2130968661, 2130968662, 2130968732, 2130968844, 2130968845, 2130969056, 2130969160,
                2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168,
                2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176,
                2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184,
                2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192,
                2130969193, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201,
                2130969202, 2130969203, 2130969204, 2130969205, 2130969207, 2130969208, 2130969209, 2130969210,
                2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969218, 2130969223, 2130969295,
                2130969299, 2130969305, 2130969309};
        styleableAttrs63 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968918, 2130968923, 2130969300, 2130969483};
        styleableAttrs64 = new int[]{16842931, 16842996, 16842997, 16843137};
        styleableAttrs65 = new int[]{2130969097, 2130969101};
        styleableAttrs66 = new int[]{16843436, 16843437};
        styleableAttrs67 = new int[]{2130968644, 2130968645, 2130968646, 2130968647};
        styleableAttrs68 = new int[]{2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259};
        styleableAttrs69 = new int[]{16843296, 2130969490, 2130969491};
        // 21 entries. Slots 1 to 4 repeat the first four of styleableAttrs73, and slots 0, 6 and 7
        // repeat the three entries of styleableAttrs132.
        styleableAttrs70 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968651, 2130968652, 2130968871,
                2130968951, 2130969078, 2130969080, 2130969081, 2130969082, 2130969085, 2130969086, 2130969450,
                2130969473, 2130969476, 2130969529, 2130969530};
        styleableAttrs71 = new int[]{2130968735, 2130969470, 2130969495};
        // Ten entries. The Index constants name all of them except slot 0 (16843277) and slot 5
        // (2130969354).
        styleableAttrs72 = new int[]{16843277, 2130968896, 2130968897, 2130968898, 2130968899, 2130969354, 2130969436, 2130969752,
                2130969753, 2130969754};
        styleableAttrs73 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969113, 2130969125, 2130969126, 2130969133,
                2130969134, 2130969138};
        styleableAttrs74 = new int[]{16843237, 2130968716, 2130968737, 2130968739, 2130968740, 2130968741, 2130968742, 2130969450,
                2130969473, 2130969476, 2130969523, 2130969529, 2130969530};
        // Three entries; styleableAttrs77 keeps the first and last of them.
        styleableAttrs75 = new int[]{2130968711, 2130968731, 2130969722};
        styleableAttrs76 = new int[]{2130968919, 2130968921, 2130968922, 2130968924, 2130969150};
        styleableAttrs77 = new int[]{2130968711, 2130969722};
        styleableAttrs78 = new int[]{2130969473, 2130969476};
        styleableAttrs79 = new int[]{16843958, 16844159, 2130969227};
        styleableAttrs80 = new int[]{16842804, 16844159, 2130969227};
        styleableAttrs81 = new int[]{2130968777, 2130969142};
        // Five entries, read by styleableAttrs82Index0 to styleableAttrs82Index4.
        styleableAttrs82 = new int[]{2130969246, 2130969248, 2130969348, 2130969538, 2130969675};
        styleableAttrs83 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        styleableAttrs84 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
                16843235, 16843236, 16843237, 16843375, 2130968591, 2130968609, 2130968611, 2130968623, 2130968848,
                2130969085, 2130969086, 2130969357, 2130969481, 2130969695};
        styleableAttrs85 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969416, 2130969531};
        styleableAttrs86 = new int[]{2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315};
        styleableAttrs87 = new int[]{2130968625, 2130968626, 2130968929, 2130969338, 2130969340, 2130969385, 2130969430, 2130969431,
                2130969432, 2130969711};
        styleableAttrs88 = new int[]{2130969359, 2130969362};
        styleableAttrs89 = new int[]{2130968629, 2130968884, 2130969152, 2130969316, 2130969339, 2130969485};
        styleableAttrs90 = new int[]{2130968900, 2130969153};
        styleableAttrs91 = new int[]{2130969586, 2130969587, 2130969588};
        styleableAttrs92 = new int[]{16843093, 16843097, 16843173, 2130969249, 2130969473};
        styleableAttrs93 = new int[]{2130968651, 2130968951, 2130969111, 2130969112, 2130969117, 2130969118, 2130969122, 2130969123,
                2130969124, 2130969136, 2130969137, 2130969138, 2130969146, 2130969301};
        styleableAttrs94 = new int[]{2130969059, 2130969120, 2130969302, 2130969370, 2130969376};
        styleableAttrs95 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968683, 2130968921, 2130968922, 2130968940,
                2130968951, 2130969059, 2130969112, 2130969114, 2130969116, 2130969117, 2130969118, 2130969119,
                2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131,
                2130969135, 2130969138, 2130969139, 2130969301, 2130969473, 2130969476, 2130969532, 2130969533,
                2130969534, 2130969535, 2130969696};
        styleableAttrs96 = new int[]{2130968774, 2130969585};
        styleableAttrs97 = new int[]{2130968634, 2130968926, 2130968927, 2130968928, 2130969226, 2130969291, 2130969298, 2130969344,
                2130969353, 2130969364, 2130969451, 2130969506, 2130969507, 2130969508, 2130969509, 2130969510,
                2130969697, 2130969698, 2130969699};
        styleableAttrs98 = new int[]{16843126, 16843465, 2130969367};
        styleableAttrs99 = new int[]{2130969520};
        // Five entries mixing both ranges. 2130969194 at slot 2 is the id that styleableAttrs62
        // leaves out of its run.
        styleableAttrs100 = new int[]{16842972, 16843551, 2130969194, 2130969339, 2130969732};
        styleableAttrs101 = new int[]{2130969282};
        styleableAttrs102 = new int[]{2130969307, 2130969724};
        styleableAttrs103 = new int[]{2130969369, 2130969375};
        styleableAttrs104 = new int[]{16842948, 16842987, 16842993, 2130969001, 2130969002, 2130969003, 2130969004, 2130969005,
                2130969154, 2130969449, 2130969501, 2130969513};
        styleableAttrs105 = new int[]{2130969106};
        styleableAttrs106 = new int[]{2130968670};
        styleableAttrs107 = new int[]{16842970, 16843039, 16843296, 16843364, 2130968779, 2130968839, 2130968901, 2130969055,
                2130969087, 2130969151, 2130969433, 2130969434, 2130969461, 2130969462, 2130969536, 2130969545,
                2130969733};
        // Ten entries with a step from 2130968870 to 2130968872, which styleableAttrs108Index5
        // reads.
        styleableAttrs108 = new int[]{2130968866, 2130968867, 2130968868, 2130968869, 2130968870, 2130968872, 2130968873, 2130968874,
                2130968875, 2130968876};
        styleableAttrs109 = new int[]{2130968855, 2130968856, 2130968857, 2130968858, 2130968859, 2130968860, 2130968861, 2130969473,
                2130969476, 2130969529, 2130969530};
        styleableAttrs110 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969057, 2130969058, 2130969144, 2130969145,
                2130969657, 2130969658, 2130969659, 2130969660, 2130969661, 2130969665, 2130969666, 2130969667,
                2130969671, 2130969701, 2130969702, 2130969703, 2130969705};
        styleableAttrs111 = new int[]{2130969498, 2130969499, 2130969500};
        // Eight entries. styleableAttrs112Index0 to styleableAttrs112Index7 cover every one.
        styleableAttrs112 = new int[]{16843039, 2130968610, 2130968627, 2130968648, 2130968651, 2130968652, 2130968951, 2130969292};
        styleableAttrs113 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969401};
        styleableAttrs114 = new int[]{16842960, 2130968846};
        // Separate array with the same six values as styleableBorderAttrs.
        styleableAttrs115 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        styleableAttrs116 = new int[]{16843161};
        styleableAttrs117 = new int[]{2130968902};
        styleableAttrs118 = new int[]{16843044, 16843045, 16843074, 2130969487, 2130969505, 2130969549, 2130969550, 2130969554,
                2130969662, 2130969663, 2130969664, 2130969700, 2130969707, 2130969708};
        styleableAttrs119 = new int[]{2130969722};
        styleableAttrs120 = new int[]{16842754, 16842994, 16843087};
        // 26 entries, covered in full by the styleableAttrs121 Index constants.
        styleableAttrs121 = new int[]{2130969557, 2130969558, 2130969559, 2130969560, 2130969561, 2130969562, 2130969563, 2130969564,
                2130969565, 2130969566, 2130969567, 2130969568, 2130969569, 2130969570, 2130969571, 2130969572,
                2130969573, 2130969574, 2130969575, 2130969576, 2130969577, 2130969578, 2130969580, 2130969582,
                2130969583, 2130969584};
        // 16 entries. Slots 12 to 15 repeat four ids that styleableAttrs16 holds at slots 15, 16,
        // 19 and 20.
        styleableAttrs122 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
                16843108, 16843692, 16844165, 2130969038, 2130969047, 2130969589, 2130969644};
        styleableAttrs123 = new int[]{2130969639};
        // 67 entries over nine source lines: nine on the first, eight on each of the next seven
        // and two on the last. That count puts 2130969473 at slot 57, which is the first value on
        // the second-to-last line.
        styleableAttrs124 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968687, 2130968688,
                2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968696,
                2130968697, 2130968877, 2130968878, 2130968879, 2130968880, 2130968881, 2130968882, 2130968958,
                2130968959, 2130968960, 2130968961, 2130968962, 2130968963, 2130968969, 2130968970, 2130968971,
                2130968972, 2130968973, 2130968974, 2130968975, 2130968978, 2130969061, 2130969062, 2130969063,
                2130969064, 2130969069, 2130969070, 2130969071, 2130969072, 2130969380, 2130969381, 2130969382,
                2130969383, 2130969384, 2130969394, 2130969395, 2130969396, 2130969413, 2130969414, 2130969415,
                2130969473, 2130969476, 2130969515, 2130969516, 2130969517, 2130969518, 2130969519, 2130969542,
                2130969543, 2130969544};
        // Three entries, named by styleableAttrs125Index0 to styleableAttrs125Index2.
        styleableAttrs125 = new int[]{16842804, 2130968964, 2130968965};
        // Slots 5 to 10 hold 2130968849 to 2130968854, which are slots 3 to 8 of
        // styleableMainAttrs, so the same six ids sit two slots later here.
        styleableAttrs126 = new int[]{16842927, 16843072, 2130968705, 2130968787, 2130968788, 2130968849, 2130968850, 2130968851,
                2130968852, 2130968853, 2130968854, 2130969245, 2130969247, 2130969293, 2130969301, 2130969346,
                2130969347, 2130969401, 2130969537, 2130969539, 2130969540, 2130969674, 2130969678, 2130969679,
                2130969680, 2130969681, 2130969682, 2130969683, 2130969685, 2130969686};
        styleableAttrs127 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968651};
        // Twelve entries. It starts one id later than styleableAttrs57 and ends with 2130969709 in
        // place of that set's 213... tail.
        styleableAttrs128 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
                16843770, 16843840, 2130969709};
        styleableAttrs129 = new int[]{16842960, 2130968641, 2130968842, 2130968843, 2130968945, 2130969153, 2130969336, 2130969385,
                2130969514, 2130969710, 2130969712};
        styleableAttrs130 = new int[]{2130968846, 2130969445, 2130969446, 2130969447, 2130969448};
        styleableAttrs131 = new int[]{16842752, 16842970, 2130969371, 2130969374, 2130969654};
        // Same three ids as slots 0, 6 and 7 of styleableAttrs70, packed here into slots 0 to 2.
        styleableAttrs132 = new int[]{16842964, 2130968651, 2130968652};
        // Single entry, 16842948, which is also slot 0 of styleableAttrs34, styleableAttrs35,
        // styleableAttrs37, styleableAttrs62 and styleableAttrs104.
        styleableAttrs133 = new int[]{16842948};
        // Last assignment in the block. After it, every array field declared above holds its one
        // value, with none left unassigned.
        styleableAttrs134 = new int[]{16842960, 16842994, 16842995};
    }
}
