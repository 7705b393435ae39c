package velnerel.game.ToyZ_Google;

final class CsvRecord {
	int rank;
	String name = "";
	int score;
	int kills;
	int lives;
	int gold;

	/**
	 * Reads six fields separated by commas, with the last one ending at "|", as in
	 * "5,Name,1,2,3,4|". Every field except the name passes through Crypt.scale.
	 */
	public final void parseLine(String line) {
		int field = 0;

		while (field < 6) {
			int comma = line.indexOf(",");
			int end = comma;
			if (comma == -1) {
				end = line.indexOf("|");
			}

			String token = line.substring(0, end);
			switch (field) {
			case 0:
				this.rank = Crypt.scale(Integer.parseInt(token));
				break;
			case 1:
				this.name = token;
				break;
			case 2:
				this.score = Crypt.scale(Integer.parseInt(token));
				break;
			case 3:
				this.kills = Crypt.scale(Integer.parseInt(token));
				break;
			case 4:
				this.lives = Crypt.scale(Integer.parseInt(token));
				break;
			case 5:
				this.gold = Crypt.scale(Integer.parseInt(token));
			}

			line = line.substring(end + 1);
			++field;
		}

	}
}
