package uk.co.torbevik.customsoundboardmaker;

// VerifyName is an enum defining name constants

enum VerifyName {

    TOO_LONG,
    DUPLICATE,
    EMPTY,
    NON_ALPHANUMERIC,
    /**
     * OK is the only constant that names no problem.
     */
    OK

}
