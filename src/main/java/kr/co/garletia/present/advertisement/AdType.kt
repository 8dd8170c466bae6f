package kr.co.garletia.present.advertisement

/** The kinds of ad that the page asks MainActivity to show. */
enum class AdType {
    ROULETTE,
    MINI_GAME,
    OFFERWALL
}
