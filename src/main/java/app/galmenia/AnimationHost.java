package app.galmenia;

/** What runs a card's toggle animation; AnimationToggleListener takes it and holds on to nothing of it. */
public interface AnimationHost {
}
