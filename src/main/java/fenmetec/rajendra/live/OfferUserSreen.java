package fenmetec.rajendra.live;

/** The offers: the About Rigs screen with the offers' text. */
public class OfferUserSreen extends AboutRigsActivity {
    {
        heading = R.string.offers;
        text = R.string.offers_text;
    }
}
