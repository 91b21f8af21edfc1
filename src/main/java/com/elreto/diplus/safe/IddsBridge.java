package com.elreto.diplus.safe;

/** The link an IDDS data listener keeps to its peer; the listener only holds it. */
public interface IddsBridge {
}
